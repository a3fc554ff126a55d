/*
 * Drives RecordHandler end to end, mostly through main: MARC to BER and back, ChinaMarc output,
 * offset indexes built with -fo over MARC, BER and delimited input, filtering by tag presence, the
 * bad-records file, and the WorldCat handler reading a pears database. Each test works in its own
 * temporary directory. Runs that end the process with an exit code go through Helpers.runMain in a
 * separate JVM.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.Helpers;
import ORG.fenrotra.TempDirTestCase;
import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.BufferedBerStream;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.Bartlett.Bartlett;
import ORG.fenrotra.pears.util.FileSet;
import ORG.fenrotra.pears.util.RecordOffsetIndex;
import ORG.fenrotra.pears.util.RecordPosition;
import ORG.fenrotra.util.IniFile;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class RecordHandlerTest extends TempDirTestCase
{
	public void testMarcToBerAndBack() throws Exception
	{
		File in = MarcFiles.sample("sample.mrc"); // the first record's 245 $a has a diaeresis (ANSEL 0xE8)
		String ber = new File(tmp, "out.ber").getPath();
		String back = new File(tmp, "back.mrc").getPath();

		RecordHandler.main(new String[] {"-cUSMARC", "-i" + in, "-o" + ber});
		// With -fbm the BER file is the input and MARC the output. Option values may also come as
		// separate arguments, as here.
		RecordHandler.main(new String[] {"-cUSMARC", "-fbm", "-i", ber, "-o", back});

		DataDir first = new DataDir(new BufferedBerStream(ber).readBerString());
		assertEquals("Go\u0308ttingen /", first.find(245).find(1).getUTFString());
		// The round trip must give back the input byte for byte, ANSEL included.
		assertEquals(Arrays.toString(Files.readAllBytes(in.toPath())), Arrays.toString(Files.readAllBytes(new File(back).toPath())));
	}

	public void testChinaMarcFromBerWithoutIni() throws Exception
	{
		DataDir rec = new DataDir(16383, 1);
		rec.addUTF(245, 2, "\u4e2d\u6587");
		File ber = new File(tmp, "in.ber");
		// No -d ini is passed, so the ChinaMarc handler works from its defaults.
		Files.write(ber.toPath(), new BerString(rec).record());
		File out = new File(tmp, "out.mrc");

		RecordHandler.main(new String[] {"-cChinaMarc", "-fbm", "-i" + ber, "-o" + out});

		assertTrue(new String(Files.readAllBytes(out.toPath()), "GB2312").contains("\u4e2d\u6587"));
	}

	public void testOffsetIndexByControlNumber() throws Exception
	{
		File db = new File(tmp, "db.ini");
		// RecordIDIndex=1 names the index numbered 1, whose TagPath=1 keys each record by field 1,
		// the 001.
		Files.write(db.toPath(), ("[DB]\nName=marc\nRecordIDIndex=1\n[ControlNumber]\nIndex=1\nTagPath=1\n"
			+ "Routine=ORG.fenrotra.pears.IndexRoutines.Phrase\n").getBytes("US-ASCII"));
		String offsets = new File(tmp, "offsets").getPath();

		RecordHandler.main(new String[] {"-cUSMARC", "-d" + db, "-fo", "-i" + MarcFiles.sample("sample.mrc"), "-o" + offsets});

		RecordOffsetIndex index = new RecordOffsetIndex(offsets);
		RecordPosition second = new RecordPosition((byte[])index.get("ocm00067890"));
		index.close();
		// The second record starts where the first ends, so its offset equals the first record's
		// length.
		assertEquals(MarcFiles.records("sample.mrc").get(0).length, second.getOffset());
		assertEquals(MarcFiles.records("sample.mrc").get(1).length, second.getLength());
	}

	public void testOffsetIndexPastLineEndsAndADroppedRecord() throws Exception
	{
		List<byte[]> recs = MarcFiles.records("sample.mrc"); // the first record has no 650
		// A CR LF between the records shifts the second one by two bytes.
		File in = MarcFiles.write(tmp, "in.mrc", recs.get(0), "\r\n".getBytes("US-ASCII"), recs.get(1));
		File ini = new File(tmp, "db.ini");
		Files.write(ini.toPath(), ("[DB]\nRecordIDIndex=1\n[Id]\nIndex=1\nTagPath=1\nRoutine=ORG.fenrotra.pears.IndexRoutines.Phrase\n"
			+ "[HandleUSMARC]\nfilterClass=ORG.fenrotra.RecordHandler.FilterByTagPresence\n[RecordFilter]\nRequiredField=650\n").getBytes("US-ASCII"));
		String offsets = new File(tmp, "offsets").getPath();

		RecordHandler.main(new String[] {"-cUSMARC", "-d" + ini, "-fo", "-i" + in, "-o" + offsets});

		RecordOffsetIndex index = new RecordOffsetIndex(offsets);
		RecordPosition second = new RecordPosition((byte[])index.get("ocm00067890"));
		index.close();
		// The dropped first record and the two line-end bytes still count, because the index holds
		// positions in the input file.
		assertEquals(recs.get(0).length + 2, second.getOffset());
	}

	public void testOffsetIndexOfBerRecordsPastADroppedRecord() throws Exception
	{
		String ber = new File(tmp, "in.ber").getPath();
		RecordHandler.main(new String[] {"-cUSMARC", "-i" + MarcFiles.sample("sample.mrc"), "-o" + ber});
		File ini = new File(tmp, "db.ini"); // the first record has no 650
		Files.write(ini.toPath(), ("[DB]\nRecordIDIndex=1\n[Id]\nIndex=1\nTagPath=1\nRoutine=ORG.fenrotra.pears.IndexRoutines.Phrase\n"
			+ "[HandleBER]\nfilterClass=ORG.fenrotra.RecordHandler.FilterByTagPresence\n[RecordFilter]\nRequiredField=650\n").getBytes("US-ASCII"));
		String offsets = new File(tmp, "offsets").getPath();

		RecordHandler.main(new String[] {"-cBER", "-d" + ini, "-fo", "-i" + ber, "-o" + offsets});

		RecordOffsetIndex index = new RecordOffsetIndex(offsets);
		RecordPosition second = new RecordPosition((byte[])index.get("ocm00067890"));
		index.close();
		// The expected offset is the length of the first BER record, which the filter dropped.
		assertEquals(new BufferedBerStream(ber).readBerString().record().length, second.getOffset());
	}

	public void testOffsetIndexOfDelimitedTextWithCrLf() throws Exception
	{
		File in = new File(tmp, "in.txt");
		Files.write(in.toPath(), "id\ttitle\r\n001\tCats\r\n\r\n002\tDogs\r\n".getBytes("US-ASCII"));
		File ini = new File(tmp, "db.ini");
		Files.write(ini.toPath(), ("[DB]\nRecordIDIndex=1\n[Id]\nIndex=1\nTagPath=1\nRoutine=ORG.fenrotra.pears.IndexRoutines.Phrase\n"
			+ "[HandleDelimited]\nfirstRecordHasTags=true\nTag1=id,1\nTag2=title,245/1\n").getBytes("US-ASCII"));
		String offsets = new File(tmp, "offsets").getPath();

		RecordHandler.main(new String[] {"-cDelimited", "-d" + ini, "-fo", "-i" + in, "-o" + offsets});

		RecordOffsetIndex index = new RecordOffsetIndex(offsets);
		RecordPosition first = new RecordPosition((byte[])index.get("001"));
		RecordPosition second = new RecordPosition((byte[])index.get("002"));
		index.close();
		assertEquals(10, first.getOffset());
		assertEquals(22, second.getOffset());
	}

	public void testFilterDropsRecord() throws Exception
	{
		File in = MarcFiles.sample("sample.mrc"); // the second record has a 650
		File ini = new File(tmp, "filter.ini");
		Files.write(ini.toPath(), ("[HandleUSMARC]\nfilterClass=ORG.fenrotra.RecordHandler.FilterByTagPresence\n"
			+ "[RecordFilter]\nForbiddenField=650\n").getBytes("US-ASCII"));

		// Used directly here: Input opens the file with the ini, and each loadRecord call returns
		// the next kept record.
		RecordHandler h = RecordHandler.getHandler("USMARC");
		h.Input(in.getPath(), new IniFile(ini.getPath()));
		assertEquals("ocm00012345", h.toDataDir(h.loadRecord()).find(1).getUTFString());
		// The second record has a 650 and is skipped, so this call gives null and the skip count
		// is 1.
		assertNull(h.loadRecord());
		assertEquals(1, h.getNumRecordsSkipped());
	}

	public void testMalformedRecordGoesToBadRecordsFile() throws Exception
	{
		List<byte[]> recs = MarcFiles.records("sample.mrc");
		byte[] bad = recs.get(0);
		bad[bad.length - 2] = 'X'; // the last field loses its terminator
		MarcFiles.write(tmp, "in.mrc", bad, recs.get(1));

		// A malformed record makes the run end with an exit code, hence the separate JVM; -b names
		// the file that receives that record.
		int rc = Helpers.runMain(tmp, RecordHandler.class, "-cUSMARC", "-iin.mrc", "-oout.ber", "-bbad.mrc");

		assertEquals(16, rc);
		// The bad record is copied unchanged, and the good record after it still reaches the BER
		// output.
		assertEquals(Arrays.toString(bad), Arrays.toString(Files.readAllBytes(new File(tmp, "bad.mrc").toPath())));
		BufferedBerStream ber = new BufferedBerStream(new File(tmp, "out.ber").getPath());
		assertEquals("ocm00067890", new DataDir(ber.readBerString()).find(1).getUTFString());
	}

	/** A pears database in tmp of records with an 001 and the holdings symbol in 850 $a, holdings as index 1 */
	String holdingsDb(String name, String... idAndSymbol) throws Exception
	{
		String db = new File(tmp, name).getPath();
		Bartlett b = Bartlett.newBartlett(db, new IniFile(new StringReader("[DB]\nName=" + name
			+ "\n[Holdings]\nIndex=1\nTagPath=850/1\nRoutine=ORG.fenrotra.pears.IndexRoutines.Phrase\n")));
		for (int i = 0; i < idAndSymbol.length; i += 2)
		{
			// Each record has field 0, the id in field 1 and the symbol in 850 subfield 1.
			DataDir rec = new DataDir(0, 1);
			rec.addUTF(0, 2, "nam");
			rec.addUTF(1, 2, idAndSymbol[i]);
			rec.add(850, 2).addUTF(1, 2, idAndSymbol[i + 1]);
			BerString ber = new BerString(rec);
			b.AddJustOneRecord(new DataDir(ber), ber);
		}
		b.close();
		// The path is returned with .pdb appended, which is the form FileSet and the WorldCat
		// handler open.
		return db + ".pdb";
	}

	public void testWorldCatSkipsAPostedRecordMissingFromTheDatabase() throws Exception
	{
		String ihb = holdingsDb("ihb", "ocm00000001", "EDN", "ocm00000002", "GLA", "ocm00000003", "EDN");
		String marc = holdingsDb("marc", "ocm00000001", "EDN", "ocm00000002", "GLA", "ocm00000003", "EDN");
		// Opens the marc database read-write and removes record 3, freeing its id. It commits the
		// header and the file before closing, so the handler finds record 3 absent.
		FileSet fs = new FileSet(0, marc, "rw", -1, null, false);
		fs.hedr.RemoveRecord(3);
		fs.hedr.FreeRecordID(3);
		fs.hedr.commit();
		fs.ff.commit();
		fs.fsf.close(0);

		RecordHandler h = RecordHandler.getHandler("WorldCat");
		// The symbol is given as edn while the records hold EDN, yet record 1 is still expected
		// back.
		h.Input(marc, new IniFile(new StringReader("[HandleWorldCat]\nIHBFile=" + ihb + "\nInstitutionSymbols=edn\n")));

		assertEquals("ocm00000001", h.toDataDir(h.loadRecord()).find(1).getUTFString()); // posted after record 3
		// Record 3 holds EDN in the holdings database but is gone from marc, so it is skipped and
		// nothing more comes back.
		assertNull(h.loadRecord());
	}
}
