/*
 * Tests IniFile lookups as the code uses them: section and key names match in any case, repeated
 * "tagpath*" keys come back numbered TagPath1, TagPath2 in file order, "yes" reads as true, a
 * missing key or section gives null or the caller's default object, and sections enumerate in file
 * order.
 */
package ORG.fenrotra.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Enumeration;

import junit.framework.TestCase;

public class IniFileTest extends TestCase {
	/**
	 * A leading ";" comment, a blank line between sections and uneven spacing around "=" are all
	 * in the text so that one parse covers them.
	 */
	private static final String TEXT =
		"; a comment\n[DB]\nname = marc\nblocksize=4096\n\n[KeyIndex]\nindex=1\nroutine=Phrase\n"
		+ "tagpath*=245/a\ntagpath*=246/a\ndebugPhrase=yes\n";

	public void testConventions() throws Exception {
		IniFile ini = new IniFile(new StringReader(TEXT));
		assertEquals("marc", ini.getValue("db", "Name"));
		assertEquals(4096, ini.getIntValue("DB", "BlockSize", 0));
		assertEquals("245/a", ini.getValue("KeyIndex", "TagPath1"));
		assertEquals("246/a", ini.getValue("KeyIndex", "TagPath2"));
		IniFileSection s = ini.getSection("KeyIndex");
		assertTrue(s.containsKey("routine"));	// kept in its case
		assertEquals("Phrase", s.getValue("Routine"));
		assertTrue(s.getBooleanValue("debugphrase", false));
		assertFalse(s.getBooleanValue("stripHTML", false));
		// A new String object, so that assertSame shows the very default passed in comes back, not
		// an equal literal.
		String dflt = new String("");
		assertSame(dflt, ini.getValue("DB", "RecordIDIndex", dflt));
		assertSame(dflt, ini.getValue("NoSuch", "x", dflt));
		assertNull(ini.getValue("DB", "RecordIDIndex"));
		assertNull(ini.getSection("NoSuch"));
		Enumeration e = ini.getSections();
		assertEquals("DB", e.nextElement());
		assertEquals("KeyIndex", e.nextElement());
		assertFalse(e.hasMoreElements());
	}

	public void testFromFile() throws Exception {
		File f = File.createTempFile("IniFileTest", ".ini");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(TEXT);
		w.close();
		assertEquals("1", new IniFile(f.getPath()).getValue("keyindex", "INDEX"));
		try {
			new IniFile(f.getPath() + ".missing");
			// Reached only if the constructor returns for a file that does not exist.
			throw new AssertionError("missing file opened");
		} catch (FileNotFoundException expected) {
		}
	}
}
