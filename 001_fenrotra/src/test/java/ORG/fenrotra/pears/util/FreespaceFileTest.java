package ORG.fenrotra.pears.util;

import ORG.fenrotra.TempDirTestCase;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * Records stored through HedrFile on a FreespaceFile: written, read back after reopening, and the
 * space of removed records used again; and the BDAMfile and region 0 header beneath them.
 */
public class FreespaceFileTest extends TempDirTestCase {
	static byte[] record(int i) {
		// 10 to 700 bytes: some records need several fragments in 256-byte regions
		byte[] b = new byte[10 + (i * 37) % 690];
		for (int j = 0; j < b.length; j++)
			b[j] = (byte) (i + j);
		return b;
	}

	static HedrFile open(FreespaceFile fsf) throws Exception {
		return new HedrFile(new FragmentFile(fsf, 10));
	}

	static void close(FreespaceFile fsf, HedrFile hedr) throws Exception {
		hedr.commit();
		hedr.ff.commit();
		fsf.close(0);
	}

	public void testFillReopenReadBackAndReuse() throws Exception {
		String name = new File(tmp, "fs.db").getPath();
		FreespaceFile fsf = new FreespaceFile(name, "rw");
		assertFalse(fsf.OK());
		fsf.Init(256);
		HedrFile hedr = open(fsf);
		int[] ids = new int[200];
		for (int i = 0; i < ids.length; i++)
			ids[i] = hedr.AddRecord(new Pointer(record(i)));
		close(fsf, hedr);

		fsf = new FreespaceFile(name, "rw");
		assertTrue(fsf.OK());
		assertEquals(256, fsf.getBlocksize());
		hedr = open(fsf);
		assertEquals(200, hedr.getNumRecs());
		for (int i = 0; i < ids.length; i++)
			assertEquals(Arrays.toString(record(i)), Arrays.toString(hedr.ReadByteRecord(ids[i])));
		int filled = fsf.getNumRegions();
		for (int i = 0; i < ids.length; i += 2) {
			hedr.RemoveRecord(ids[i]);
			hedr.FreeRecordID(ids[i]);
		}
		close(fsf, hedr);

		fsf = new FreespaceFile(name, "rw");
		hedr = open(fsf);
		assertEquals(100, hedr.getNumRecs());
		for (int i = 0; i < ids.length; i += 2)
			ids[i] = hedr.AddRecord(new Pointer(record(i)));
		close(fsf, hedr);

		fsf = new FreespaceFile(name);
		hedr = open(fsf);
		for (int i = 0; i < ids.length; i++)
			assertEquals(Arrays.toString(record(i)), Arrays.toString(hedr.ReadByteRecord(ids[i])));
		// the records written again went into the space the removed ones left (written at the
		// end they would take some 150 regions more); only the ID map grows
		assertTrue(fsf.getNumRegions() + " regions after reuse, " + filled + " before",
			fsf.getNumRegions() < filled + 10);
		fsf.close(0);
	}

	public void testOneRegionFileOpensForInput() throws Exception {
		String name = new File(tmp, "one.db").getPath();
		BDAMfile bd = new BDAMfile(name, "rw");
		bd.Init((short) 0, 256, 0);
		bd.write(0, bd.read(0, true));
		bd.close();

		bd = new BDAMfile(name);
		assertTrue(bd.OK());
		assertEquals(256, bd.getBlockSize());
		assertEquals(1, bd.getNumRegions());
		bd.close();
	}

	public void testRegion0DatesReadBackInSummerTime() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			// 26 July 2024, 12:00 GMT: "CEST" makes the date one byte longer than its field
			Date date = new Date(1721995200000L);
			byte[] region0 = new byte[256];
			Region0.setCreationDate(date, region0);
			Region0.setUpdateDate(date, region0);
			assertEquals(date, Region0.getCreationDate(region0));
			assertEquals(date, Region0.getUpdateDate(region0));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
