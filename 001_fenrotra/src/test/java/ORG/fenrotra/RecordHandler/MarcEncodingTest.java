/*
 * Checks both directions between UTF-8 MARC and MARC-8 through UnicodeMarcConverter and
 * UTF8Converter. The UTF-8 record must come out in MARC-8, with an 066 and escape sequences. The
 * MARC-8 record after it must pass through byte for byte.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.TempDirTestCase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The commands between UTF-8 MARC and MARC-8.
 */
public class MarcEncodingTest extends TempDirTestCase
{
	/** sample-utf8.mrc: a UTF-8 record (leader/09 = a) whose Cyrillic 880 needs an 066 in MARC-8, then a MARC-8 record */
	File in;
	byte[] plain;

	protected void setUp() throws Exception
	{
		super.setUp();
		in = MarcFiles.sample("sample-utf8.mrc");
		plain = MarcFiles.records("sample-utf8.mrc").get(1);
	}

	static String text(File f) throws Exception
	{
		// ISO-8859-1 maps each byte to one char, so string offsets are byte offsets.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	static void assertMarc8(String rec)
	{
		// A blank leader position 9 marks MARC-8, where the input had a.
		assertEquals(' ', rec.charAt(9));
		assertTrue(rec, rec.contains("\u001faG\u00e8ottingen."));
		// Offset 36 is the second directory entry, after a 24-byte leader and one 12-byte entry.
		assertTrue(rec, rec.startsWith("066", 36) && rec.contains("\u001e  \u001fc(N\u001e"));
		assertTrue(rec, rec.contains("\u001fa\u001b(N"));
	}

	public void testUnicodeMarcConverterWritesMarc8() throws Exception
	{
		File out = new File(tmp, "out.mrc");

		UnicodeMarcConverter.main(new String[] {"-i" + in, "-o" + out});

		String written = text(out);
		// The MARC-8 record is written last, so its bytes are the tail of the output.
		int plainStart = written.length() - plain.length;
		assertMarc8(written.substring(0, plainStart));
		assertEquals(Arrays.toString(plain), Arrays.toString(written.substring(plainStart).getBytes(StandardCharsets.ISO_8859_1)));
	}

	public void testUtf8ConverterSplitsByEncoding() throws Exception
	{
		byte[] bad = plain.clone();
		bad[bad.length - 2] = 'X'; // the last field loses its terminator
		File mixed = MarcFiles.write(tmp, "in.mrc", MarcFiles.records("sample-utf8.mrc").get(0), bad, plain);
		File ini = new File(tmp, "usmarc.ini");
		Files.write(ini.toPath(), "[HandleUSMARC]\n".getBytes("US-ASCII"));
		String out = tmp.getPath() + "/";

		// The arguments are the ini, the input and two output base names, and .marc is added to
		// each, as the reads below show.
		UTF8Converter.main(new String[] {ini.getPath(), mixed.getPath(), out + "fromutf8", out + "marc8"});

		String fromUtf8 = text(new File(out + "fromutf8.marc"));
		assertMarc8(fromUtf8);
		assertEquals(Integer.parseInt(fromUtf8.substring(0, 5)), fromUtf8.length()); // once, not again for the bad record
		assertEquals(Arrays.toString(plain), Arrays.toString(Files.readAllBytes(new File(out + "marc8.marc").toPath())));
	}
}
