package ORG.fenrotra.ber;

import ORG.fenrotra.util.RichProperties;

import java.util.Enumeration;

/**
 * Sectioned properties that can be kept as BER: a root node holding one node per section
 * (its name, then one node per key with the key and the value).
 */
public class BerProperties extends RichProperties {
	static final int SECTION = 1, NAME = 1, ENTRY = 2, KEY = 1, VALUE = 2;

	public BerProperties() {
	}

	/** Properties read from a tree made by getDataDir; null gives none. */
	public BerProperties(DataDir dir) {
		if (dir == null)
			return;
		for (DataDir sect = dir.child(); sect != null; sect = sect.next()) {
			DataDir name = sect.child();
			if (name == null)
				continue;
			for (DataDir entry = name.next(); entry != null; entry = entry.next()) {
				DataDir key = entry.child();
				DataDir value = key == null ? null : key.next();
				if (value != null)
					put(name.getUTFString(), key.getUTFString(), value.getUTFString());
			}
		}
	}

	/** The properties as a tree. */
	public DataDir getDataDir() {
		DataDir root = new DataDir(0, 2);
		for (Enumeration s = getSections(); s.hasMoreElements(); ) {
			String section = (String) s.nextElement();
			DataDir sect = root.add(SECTION, 2);
			sect.addUTF(NAME, 2, section);
			for (Enumeration k = getSectionKeys(section); k.hasMoreElements(); ) {
				String key = (String) k.nextElement();
				DataDir entry = sect.add(ENTRY, 2);
				entry.addUTF(KEY, 2, key);
				entry.addUTF(VALUE, 2, getValue(section, key));
			}
		}
		return root;
	}
}
