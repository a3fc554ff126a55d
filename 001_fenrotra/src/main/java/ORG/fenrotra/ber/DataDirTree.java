package ORG.fenrotra.ber;

/**
 * A record tree whose root is this node, handed out by getTree. Leaves built from character data keep a reference to the caller's array.
 */
public class DataDirTree extends DataDir {

	public DataDirTree(int fldid, int asn1class) {
		super(fldid, asn1class);
	}

	/** A fresh, empty tree. */
	public static DataDirTree getTree() {
		return new DataDirTree(0, 0);
	}

	/** Gives a tree back. Trees are not pooled, so the garbage collector takes it. */
	public static void freeTree(DataDirTree tree) {
	}

	/** Clears the tree and makes the root an empty constructed node; returns the root. */
	public DataDir reset(int fldid, int asn1class) {
		clearContent();
		constructed = true;
		this.fldid = fldid;
		this.asn1class = asn1class;
		return this;
	}

	/** Replaces the tree with the one encoded in rec. */
	public DataDir reset(BerString rec) {
		parse(rec.record(), 0, rec.record().length);
		return this;
	}

	/** Appends a constructed node under parent. */
	public DataDir add(DataDir parent, int fldid, int asn1class) {
		return parent.add(fldid, asn1class);
	}

	/** Appends a copy of subtree under parent. */
	public DataDir add(DataDir parent, DataDir subtree) {
		return parent.link(subtree.copy());
	}

	public DataDir addUTF(DataDir parent, int fldid, int asn1class, String s) {
		return parent.addUTF(fldid, asn1class, s);
	}

	/** Appends a leaf that holds chars[off..off+len) by reference. */
	public DataDir addUTF(DataDir parent, int fldid, int asn1class, char[] chars, int off, int len) {
		DataDir d = new DataDir(fldid, asn1class);
		d.replaceUTF(chars, off, len);
		return parent.link(d);
	}

	/** Unlinks a node from this tree. */
	public void delete(DataDir node) {
		node.delete();
	}
}
