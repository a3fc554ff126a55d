package ORG.fenrotra.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Properties grouped in sections: section to key to value, all Strings. A later put of the same
 * section and key replaces the value.
 */
public class RichProperties {
	/** section name to a Hashtable of key to value */
	protected Hashtable sections = new Hashtable();
	/** section names in the order they were first put */
	protected Vector sectionNames = new Vector();

	public Enumeration getSections() {
		return sectionNames.elements();
	}

	/** The keys of a section (none for a missing section). */
	public Enumeration getSectionKeys(String section) {
		Hashtable s = (Hashtable) sections.get(section);
		return s == null ? new Vector().elements() : s.keys();
	}

	/** The value, or null when absent. */
	public String getValue(String section, String key) {
		Hashtable s = (Hashtable) sections.get(section);
		return s == null ? null : (String) s.get(key);
	}

	/** Sets a value; a null value removes the key. */
	public void put(String section, String key, String value) {
		Hashtable s = (Hashtable) sections.get(section);
		if (s == null) {
			s = new Hashtable();
			sections.put(section, s);
			sectionNames.addElement(section);
		}
		if (value == null)
			s.remove(key);
		else
			s.put(key, value);
	}
}
