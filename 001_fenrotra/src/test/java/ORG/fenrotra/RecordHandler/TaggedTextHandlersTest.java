/*
 * Feeds small delimited, XML, SGML, Oracle export, plain text and NetLibrary files through the
 * handlers. Each input and its ini are written as UTF-8 in the temporary directory. Each test
 * reads the BER output back with DataDir to check where each value lands, and some convert the BER
 * back to text and compare it whole. Runs that end the process with an exit code go through
 * Helpers.runMain.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.Helpers;
import ORG.fenrotra.TempDirTestCase;
import ORG.fenrotra.ber.BufferedBerStream;
import ORG.fenrotra.ber.DataDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The tagged-text handlers run through RecordHandler's main.
 */
public class TaggedTextHandlersTest extends TempDirTestCase
{
	private String file(String name, String text) throws Exception
	{
		File f = new File(tmp, name);
		// Creating the parent directories lets names such as books/00067890.txt be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	private String path(String name)
	{
		return new File(tmp, name).getPath();
	}

	public void testDelimitedToBerAndBack() throws Exception
	{
		String ini = file("d.ini", "[HandleDelimited]\nfirstRecordHasTags=true\nterminateRecordWithNewLineOnly=true\n");
		String in = file("in.txt", "title\tauthor\nCats\tAnn\nDogs\tBob\n");

		RecordHandler.main(new String[] {"-cDelimited", "-i" + in, "-d" + ini, "-o" + path("out.ber")});
		// Written back, each record is one LF-ended line and the header line is absent.
		RecordHandler.main(new String[] {"-cDelimited", "-fbm", "-i" + path("out.ber"), "-d" + ini, "-o" + path("back.txt")});

		// the header names the columns: title is tag 1, author tag 2
		assertEquals("Ann", new DataDir(new BufferedBerStream(path("out.ber")).readBerString()).find(2).getUTFString());
		assertEquals("Cats\tAnn\nDogs\tBob\n", new String(Files.readAllBytes(new File(path("back.txt")).toPath()), "UTF-8"));
	}

	public void testXmlToBer() throws Exception
	{
		String ini = file("x.ini", "[HandleXML]\nByteConverter=UTF8\nTag1=book,1\nTag2=title,2\nTag3=id,3\nTag4=note,4,Remove\n");
		String in = file("in.xml", "<?xml version=\"1.0\"?>\n<book id=\"b1\"><title>Caf\u00e9 &amp; tea</title><note>x</note></book>\n"
			+ "<book><title>Two</title><author>not in the table</author></book>\n");

		RecordHandler.main(new String[] {"-cXML", "-i" + in, "-d" + ini, "-o" + path("out.ber")});

		BufferedBerStream ber = new BufferedBerStream(path("out.ber"));
		DataDir first = new DataDir(ber.readBerString());
		// Attributes go under field 99998, here id as tag 3.
		assertEquals("b1", first.find(99998).find(3).getUTFString());
		// The &amp; entity is decoded, and the é survives as UTF-8.
		assertEquals("Caf\u00e9 & tea", first.find(2).getUTFString());
		// note is marked Remove, so no field 4 is kept.
		assertEquals(null, first.find(4));
		DataDir second = new DataDir(ber.readBerString());
		// author is not in the tag table, so its text lands in field 99999.
		assertEquals("Two not in the table", second.find(2).getUTFString() + " " + second.find(99999).getUTFString());
	}

	public void testXmlRecordNamingADtdThatIsNotThere() throws Exception
	{
		file("x.ini", "[HandleXML]\nByteConverter=UTF8\nTag1=book,1\nTag2=title,2\n");
		file("in.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE book SYSTEM \"book.dtd\">\n<book><title>Cats</title></book>\n");

		// Runs in its own JVM with tmp as working directory, where no book.dtd exists. Exit code 0
		// and the parsed record show that the DOCTYPE does not stop the run.
		int rc = Helpers.runMain(tmp, RecordHandler.class, "-cXML", "-iin.xml", "-dx.ini", "-oout.ber");

		assertEquals(0, rc);
		DataDir rec = new DataDir(new BufferedBerStream(path("out.ber")).readBerString());
		assertEquals("Cats", rec.find(2).getUTFString());
	}

	public void testXmlTagPathPutsTheTextInItsSubfield() throws Exception
	{
		String ini = file("x.ini", "[HandleXML]\nByteConverter=UTF8\nTag1=book,1\nTag2=isbn,20/1\n");
		String in = file("in.xml", "<book><isbn>0123456789</isbn></book>\n");

		RecordHandler.main(new String[] {"-cXML", "-i" + in, "-d" + ini, "-o" + path("out.ber")});

		DataDir rec = new DataDir(new BufferedBerStream(path("out.ber")).readBerString());
		// The tag path 20/1 puts the text in subfield 1 of field 20, not in field 20 itself.
		assertEquals("0123456789", rec.find(20).find(1).getUTFString());
	}

	public void testSgmlToBerAndBackToTags() throws Exception
	{
		// rec is marked RecordTag and starts each record. raw is ContainsSGML, and its inner
		// markup comes back as is. note is Remove and is dropped.
		String ini = file("s.ini", "[HandleSGML]\nTag1=rec,1,RecordTag\nTag2=title,2\nTag3=id,3\nTag4=note,4,Remove\nTag5=raw,5,ContainsSGML\n");
		// records inside a wrapper, an end tag left out, an unquoted attribute value
		String in = file("in.sgml", "<!DOCTYPE list>\n<list><rec id=r1><note>drop</note><title>One &amp; two</rec>\n"
			+ "<rec><title>Three</title><raw><b>bold</b></raw></rec></list>\n");

		RecordHandler.main(new String[] {"-cSGML", "-i" + in, "-d" + ini, "-o" + path("out.ber")});
		RecordHandler.main(new String[] {"-cSGML", "-fbm", "-i" + path("out.ber"), "-d" + ini, "-o" + path("back.xml")});

		// On output, end tags are filled in and the attribute value is quoted. The list wrapper
		// and the DOCTYPE are gone, and each record ends with LF.
		assertEquals("<rec id=\"r1\"><title>One &amp; two</title></rec>\n<rec><title>Three</title><raw><b>bold</b></raw></rec>\n",
			new String(Files.readAllBytes(new File(path("back.xml")).toPath()), "UTF-8"));
	}

	public void testSgmlQuotedAttributeValueHoldingAGreaterThanSign() throws Exception
	{
		String ini = file("s.ini", "[HandleSGML]\nTag1=rec,1,RecordTag\nTag2=title,2\nTag3=note,3\n");
		String in = file("in.sgml", "<rec note=\"a > b\"><title>Cats</rec>\n");

		RecordHandler.main(new String[] {"-cSGML", "-i" + in, "-d" + ini, "-o" + path("out.ber")});

		// The rec element sits as field 1 under the root of the record.
		DataDir rec = new DataDir(new BufferedBerStream(path("out.ber")).readBerString()).find(1);
		// The > inside quotes does not end the start tag.
		assertEquals("a > b", rec.find(99998).find(3).getUTFString());
		assertEquals("Cats", rec.find(2).getUTFString());
	}

	public void testSgmlNamesMatchTheTagTableInAnyCase() throws Exception
	{
		String ini = file("s.ini", "[HandleSGML]\nTag1=item,1,RecordTag\nTag2=title,2\nTag3=id,3\n");
		// Upper-case element and attribute names still match the lower-case tag table.
		String in = file("in.sgml", "<ITEM ID=x9><TITLE>Cats</ITEM>\n");

		RecordHandler.main(new String[] {"-cSGML", "-i" + in, "-d" + ini, "-o" + path("out.ber")});

		DataDir item = new DataDir(new BufferedBerStream(path("out.ber")).readBerString()).find(1);
		assertEquals("x9 Cats", item.find(99998).find(3).getUTFString() + " " + item.find(2).getUTFString());
	}

	public void testOracleExportToBer() throws Exception
	{
		String ini = file("o.ini", "[HandleOracleXWC]\nDelimiters=|\n");
		// The line is split on |, and the middle column's embedded tags become subfields of field
		// 2.
		String in = file("in.txt", "1|<ti>Title one</ti><pn>Smith</pn>|plain\n");

		RecordHandler.main(new String[] {"-cOracleXWC", "-i" + in, "-d" + ini, "-o" + path("out.ber")});

		// column 1 is field1 (id 2); ti and pn take ids 62 and 56 from HandleOracleXWC's fixed tag list
		DataDir rec = new DataDir(new BufferedBerStream(path("out.ber")).readBerString());
		assertEquals("plain", rec.find(3).getUTFString());
		assertEquals("Title one", rec.find(2).find(62).getUTFString());
		assertEquals("Smith", rec.find(2).find(56).getUTFString());
	}

	public void testTextFileToBer() throws Exception
	{
		String ini = file("t.ini", "[HandleUnstructuredText]\nByteConverter=UTF8\n");
		String in = file("in.txt", "Gr\u00fc\u00dfe\nfrom a text file\n");

		RecordHandler.main(new String[] {"-cUnstructuredText", "-i" + in, "-d" + ini, "-o" + path("out.ber")});

		DataDir rec = new DataDir(new BufferedBerStream(path("out.ber")).readBerString());
		assertEquals("Gr\u00fc\u00dfe\nfrom a text file\n", rec.find(1).getUTFString());
		// Field 2 is the input's canonical path and field 4 its byte count. Grüße is 7 UTF-8 bytes
		// plus a newline, and from a text file is 16 plus a newline, 25 in all.
		assertEquals(new File(in).getCanonicalPath(), rec.find(2).getUTFString());
		assertEquals("25", rec.find(4).getUTFString());
	}

	public void testEmptyTextFileIsABadRecordAndTheNextFileIsRead() throws Exception
	{
		file("t.ini", "[HandleUnstructuredText]\nByteConverter=UTF8\n");
		file("a.txt", "first\n");
		file("empty.txt", "");
		file("b.txt", "second\n");

		// Three -i options read three files in turn. The empty one is a bad record, so the run
		// exits with 16 but still writes b.txt's record.
		int rc = Helpers.runMain(tmp, RecordHandler.class, "-cUnstructuredText", "-ia.txt", "-iempty.txt", "-ib.txt",
			"-dt.ini", "-oout.ber");

		assertEquals(16, rc);
		BufferedBerStream ber = new BufferedBerStream(path("out.ber"));
		// Skips the first record, from a.txt.
		ber.readBerString();
		assertEquals("second\n", new DataDir(ber.readBerString()).find(1).getUTFString());
	}

	public void testNetLibraryTextJoinedWithItsMarcRecord() throws Exception
	{
		String marc = new File(getClass().getResource("/marc/sample.mrc").toURI()).getPath();
		String db = file("db.ini", "[DB]\nRecordIDIndex=1\n[Id]\nIndex=1\nTagPath=1\nRoutine=ORG.fenrotra.pears.IndexRoutines.Phrase\n");
		String ini = file("nl.ini", "[HandleNetLibraryText]\nByteConverter=UTF8\nRecordOffsetIndex=" + path("marc.roi")
			+ "\nMarcFile=" + marc + "\n");
		String in = file("books/00067890.txt", "The text of the book.\n");

		// The first run builds an offset index of the MARC sample keyed by 001. The NetLibrary
		// handler uses that index with MarcFile to fetch the record whose 001 ends in the text
		// file's digits.
		RecordHandler.main(new String[] {"-cUSMARC", "-i" + marc, "-d" + db, "-fo", "-o" + path("marc.roi")});
		RecordHandler.main(new String[] {"-cNetLibraryText", "-i" + in, "-d" + ini, "-o" + path("out.ber")});

		// the MARC record whose 001 is ocm00067890, with the text's fields under field 1000
		DataDir rec = new DataDir(new BufferedBerStream(path("out.ber")).readBerString());
		assertEquals("Plain title.", rec.find(245).find(1).getUTFString());
		assertEquals("The text of the book.\n", rec.find(1000).find(1).getUTFString());
	}
}
