package ORG.fenrotra.RecordHandler;

import static ORG.fenrotra.RecordHandler.MarcFiles.record;
import static ORG.fenrotra.RecordHandler.MarcFiles.utf8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The commands between UTF-8 MARC and MARC-8.
 */
public class MarcEncodingTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** UTF-8 (leader/09 = a), with a Cyrillic 880 that needs an 066 in MARC-8 */
	static final byte[] UNICODE = record('a', "001ocm00011111", "24510\u001fa" + utf8("G\u00f6ttingen."),
		"88010\u001f6245-01\u001fa" + utf8("\u041c\u043e\u0441\u043a\u0432\u0430."));

	static String text(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	static void assertMarc8(String rec)
	{
		assertEquals(' ', rec.charAt(9));
		assertTrue(rec, rec.contains("\u001faG\u00e8ottingen."));
		assertTrue(rec, rec.startsWith("066", 36) && rec.contains("\u001e  \u001fc(N\u001e"));
		assertTrue(rec, rec.contains("\u001fa\u001b(N"));
	}

	@Test
	public void unicodeMarcConverterWritesMarc8() throws Exception
	{
		File in = MarcFiles.write(tmp.getRoot(), "in.mrc", UNICODE, RecordHandlerTest.PLAIN);
		File out = new File(tmp.getRoot(), "out.mrc");

		UnicodeMarcConverter.main(new String[] {"-i" + in, "-o" + out});

		String written = text(out);
		int plainStart = written.length() - RecordHandlerTest.PLAIN.length;
		assertMarc8(written.substring(0, plainStart));
		assertArrayEquals(RecordHandlerTest.PLAIN, written.substring(plainStart).getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	public void utf8ConverterSplitsByEncoding() throws Exception
	{
		File in = MarcFiles.write(tmp.getRoot(), "in.mrc", RecordHandlerTest.PLAIN, UNICODE);
		File ini = new File(tmp.getRoot(), "usmarc.ini");
		Files.write(ini.toPath(), "[HandleUSMARC]\n".getBytes("US-ASCII"));
		String out = tmp.getRoot().getPath() + "/";

		UTF8Converter.main(new String[] {ini.getPath(), in.getPath(), out + "fromutf8", out + "marc8"});

		assertMarc8(text(new File(out + "fromutf8.marc")));
		assertArrayEquals(RecordHandlerTest.PLAIN, Files.readAllBytes(new File(out + "marc8.marc").toPath()));
	}
}
