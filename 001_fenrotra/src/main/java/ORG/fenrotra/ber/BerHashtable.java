package ORG.fenrotra.ber;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Hashtable of String keys and String, Integer, Vector or Hashtable values, converted to and from
 * a DataDir tree. Each entry is a node holding the key and a value node whose fldid gives its type.
 */
public class BerHashtable {
	static final int ENTRY = 1, KEY = 2, STRING = 3, INTEGER = 4, VECTOR = 5, HASHTABLE = 6;

	private Hashtable table;

	/** The table kept in dir (a tree made by getDataDir); null gives an empty table. */
	public BerHashtable(DataDir dir) {
		table = dir == null ? new Hashtable() : decodeTable(dir);
	}

	public BerHashtable(Hashtable table) {
		this.table = table;
	}

	public Hashtable getHashtable() {
		return table;
	}

	public DataDir getDataDir() {
		DataDir root = new DataDir(HASHTABLE, 2);
		encodeTable(root, table);
		return root;
	}

	private static void encodeTable(DataDir node, Hashtable h) {
		for (Enumeration e = h.keys(); e.hasMoreElements(); ) {
			Object key = e.nextElement();
			DataDir entry = node.add(ENTRY, 2);
			entry.addUTF(KEY, 2, key.toString());
			encodeValue(entry, h.get(key));
		}
	}

	private static void encodeValue(DataDir parent, Object v) {
		if (v instanceof Integer)
			parent.add(INTEGER, 2, ((Integer) v).intValue());
		else if (v instanceof Vector) {
			DataDir node = parent.add(VECTOR, 2);
			for (Enumeration e = ((Vector) v).elements(); e.hasMoreElements(); )
				encodeValue(node, e.nextElement());
		} else if (v instanceof Hashtable)
			encodeTable(parent.add(HASHTABLE, 2), (Hashtable) v);
		else
			parent.addUTF(STRING, 2, v.toString());
	}

	private static Hashtable decodeTable(DataDir node) {
		Hashtable h = new Hashtable();
		for (DataDir entry = node.child(); entry != null; entry = entry.next()) {
			DataDir key = entry.child();
			if (key != null && key.next() != null)
				h.put(key.getUTFString(), decodeValue(key.next()));
		}
		return h;
	}

	private static Object decodeValue(DataDir node) {
		switch (node.fldid()) {
		case INTEGER:
			return new Integer(node.getInt());
		case VECTOR:
			Vector v = new Vector();
			for (DataDir c = node.child(); c != null; c = c.next())
				v.addElement(decodeValue(c));
			return v;
		case HASHTABLE:
			return decodeTable(node);
		default:
			return node.getUTFString();
		}
	}
}
