/*
 * Runs ConvertMarcToMarcxml on the two-record sample three ways: to a file that the JDK's DOM
 * parser reads back for checks field by field; to standard output captured in this JVM; and, in a
 * JVM of its own because that run ends with an exit code, on a record cut short.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.Helpers;
import ORG.fenrotra.TempDirTestCase;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConvertMarcToMarcxmlTest extends TempDirTestCase
{
	public void testMarcToMarcxml() throws Exception
	{
		File in = MarcFiles.sample("sample.mrc");
		File out = new File(tmp, "out.xml");

		ConvertMarcToMarcxml.main(new String[] {"-i" + in, "-o" + out});

		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out);
		assertEquals(2, xml.getElementsByTagName("record").getLength());
		// Decoding as ISO-8859-1 maps each leader byte to one char.
		assertEquals(new String(MarcFiles.records("sample.mrc").get(1), 0, 24, "ISO-8859-1"),
			xml.getElementsByTagName("leader").item(1).getTextContent());
		assertEquals("ocm00012345", xml.getElementsByTagName("controlfield").item(0).getTextContent());
		Element title = (Element)xml.getElementsByTagName("datafield").item(0);
		assertEquals("245", title.getAttribute("tag"));
		assertEquals("1", title.getAttribute("ind1"));
		// The ANSEL diaeresis comes back as o plus a combining U+0308.
		assertEquals("Go\u0308ttingen /", title.getElementsByTagName("subfield").item(0).getTextContent());
		assertEquals("by A. & B. Author.", title.getElementsByTagName("subfield").item(1).getTextContent());
	}

	public void testMarcxmlToTheConsoleThenTheSummary() throws Exception
	{
		String text = Helpers.stdout(ConvertMarcToMarcxml.class, "-i" + MarcFiles.sample("sample.mrc"));

		assertTrue(text, text.contains("</collection>"));
		// The record count is printed only after the XML is complete.
		assertTrue(text, text.indexOf("2 records read") > text.indexOf("</collection>"));
	}

	public void testRecordCutShortExitsWith16() throws Exception
	{
		byte[] rec = MarcFiles.records("sample.mrc").get(0);
		// Dropping 10 bytes leaves the leader's length longer than the file.
		MarcFiles.write(tmp, "in.mrc", Arrays.copyOf(rec, rec.length - 10));

		assertEquals(16, Helpers.runMain(tmp, ConvertMarcToMarcxml.class, "-iin.mrc", "-oout.xml"));
	}
}
