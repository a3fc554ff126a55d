package ORG.fenrotra.util;

import java.util.Hashtable;

/**
 * One [section] of an ini file: key to value, with the keys kept in the case they were written in
 * and looked up without regard to case.
 */
public class IniFileSection extends Hashtable {
	private String name;
	/** lower-case key to the key as written */
	private Hashtable keyCase = new Hashtable();
	/** lower-case base of a "key*" entry to the last number given */
	private Hashtable autoNumbers = new Hashtable();

	public IniFileSection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Sets a value. A key ending in '*' gets the next number for that base in this section:
	 * "TagPath*" becomes "TagPath1", then "TagPath2".
	 */
	public synchronized Object put(Object key, Object value) {
		String k = (String) key;
		if (k.endsWith("*")) {
			String base = k.substring(0, k.length() - 1);
			Integer last = (Integer) autoNumbers.get(base.toLowerCase());
			int n = last == null ? 1 : last.intValue() + 1;
			autoNumbers.put(base.toLowerCase(), new Integer(n));
			k = base + n;
		}
		Object old = keyCase.put(k.toLowerCase(), k);
		if (old != null && !old.equals(k))
			super.remove(old);
		return super.put(k, value);
	}

	/** The value, or null when the key is absent. */
	public String getValue(String key) {
		Object k = keyCase.get(key.toLowerCase());
		return k == null ? null : (String) get(k);
	}

	/** The value, or the very dflt object when the key is absent. */
	public String getStringValue(String key, String dflt) {
		String v = getValue(key);
		return v == null ? dflt : v;
	}

	public int getIntValue(String key, int dflt) {
		String v = getValue(key);
		return v == null ? dflt : Integer.parseInt(v.trim());
	}

	/** true for "true", "yes", "on" or "1" in any case. */
	public boolean getBooleanValue(String key, boolean dflt) {
		String v = getValue(key);
		if (v == null)
			return dflt;
		v = v.trim().toLowerCase();
		return v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1");
	}
}
