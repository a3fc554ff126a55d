package ORG.fenrotra.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Settings in ini form: "[section]" lines, then "key=value" lines; lines starting with ';' are
 * comments. Section names and keys are matched without regard to case. A key ending in '*' is
 * numbered within its section (see IniFileSection.put).
 */
public class IniFile {
	/** lower-case name to section */
	private Hashtable sections = new Hashtable();
	/** section names as written, in file order */
	private Vector names = new Vector();

	public IniFile(String fileName) throws IOException {
		this(new FileReader(fileName));
	}

	public IniFile(Reader reader) throws IOException {
		BufferedReader in = new BufferedReader(reader);
		IniFileSection section = null;
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.charAt(0) == ';')
				continue;
			if (line.charAt(0) == '[' && line.indexOf(']') > 0) {
				section = addSection(line.substring(1, line.indexOf(']')).trim());
				continue;
			}
			int eq = line.indexOf('=');
			if (eq <= 0)
				continue;
			if (section == null)
				section = addSection("");
			section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		in.close();
	}

	private IniFileSection addSection(String name) {
		IniFileSection s = getSection(name);
		if (s == null) {
			s = new IniFileSection(name);
			sections.put(name.toLowerCase(), s);
			names.addElement(name);
		}
		return s;
	}

	/** The section, or null when there is none of that name. */
	public IniFileSection getSection(String name) {
		return (IniFileSection) sections.get(name.toLowerCase());
	}

	/** The section names in file order. */
	public Enumeration getSections() {
		return names.elements();
	}

	/** The keys of a section (none for a missing section). */
	public Enumeration getSectionKeys(String section) {
		IniFileSection s = getSection(section);
		return s == null ? new Vector().elements() : s.keys();
	}

	/** The value, or null when the section or key is absent. */
	public String getValue(String section, String key) {
		IniFileSection s = getSection(section);
		return s == null ? null : s.getValue(key);
	}

	/** The value, or the very dflt object when the section or key is absent. */
	public String getValue(String section, String key, String dflt) {
		String v = getValue(section, key);
		return v == null ? dflt : v;
	}

	public String getStringValue(String section, String key, String dflt) {
		return getValue(section, key, dflt);
	}

	public int getIntValue(String section, String key, int dflt) {
		IniFileSection s = getSection(section);
		return s == null ? dflt : s.getIntValue(key, dflt);
	}

	public boolean getBooleanValue(String section, String key, boolean dflt) {
		IniFileSection s = getSection(section);
		return s == null ? dflt : s.getBooleanValue(key, dflt);
	}
}
