package ORG.fenrotra.ber;

import java.io.UnsupportedEncodingException;

/**
 * One node of an ASN.1/BER tree. A node has a tag number (fldid) and a tag class (asn1class).
 * A constructed node (form 1) holds a list of children; a primitive node (form 0) holds content,
 * either bytes or characters (charDataSource/charOffset/numChars, written out as UTF-8).
 */
public class DataDir {
	public int fldid;
	public int asn1class;
	/** Scratch slot for the caller. */
	public Object obj;
	/** Character content of a primitive node, or null when the node holds bytes. */
	public char[] charDataSource;
	public int charOffset;
	public int numChars;

	boolean constructed;
	byte[] data;
	DataDir parent, firstChild, lastChild, nextSib, prevSib;
	/** Last child returned by find/findNext(int,int). */
	DataDir found;
	/** Stands in for found when findNext should start again at the first child. */
	private static final DataDir BEFORE_FIRST = new DataDir(0, 0);

	/** A free constructed node with no children. */
	public DataDir(int fldid, int asn1class) {
		this.fldid = fldid;
		this.asn1class = asn1class;
		constructed = true;
	}

	/** The tree encoded in a BER record. */
	public DataDir(BerString rec) {
		this(0, 0);
		parse(rec.record(), 0, rec.record().length);
	}

	/** Clears this node and reads it from the TLV at off. */
	void parse(byte[] b, int off, int end) {
		firstChild = lastChild = null;
		found = null;
		data = null;
		charDataSource = null;
		numChars = charOffset = 0;
		int[] pos = {off};
		Header h = Header.read(b, pos, end);
		fldid = h.tag;
		asn1class = h.cls;
		constructed = h.constructed;
		int contentEnd = pos[0] + h.length;
		if (contentEnd > end || h.length < 0)
			throw new IllegalArgumentException("BER length " + h.length + " runs past the end of the record");
		if (constructed) {
			int p = pos[0];
			while (p < contentEnd) {
				DataDir child = new DataDir(0, 0);
				child.parse(b, p, contentEnd);
				link(child);
				p = child.parsedEnd;
			}
		} else {
			data = new byte[h.length];
			System.arraycopy(b, pos[0], data, 0, h.length);
		}
		parsedEnd = contentEnd;
	}
	private int parsedEnd;

	// ----- navigation

	public DataDir child() { return firstChild; }
	public DataDir next() { return nextSib; }
	public DataDir parent() { return parent; }
	public int fldid() { return fldid; }
	public int asn1class() { return asn1class; }
	/** 1 for constructed, 0 for primitive. */
	public int form() { return constructed ? 1 : 0; }

	/** The number of children. */
	public int count() {
		int n = 0;
		for (DataDir c = firstChild; c != null; c = c.nextSib)
			n++;
		return n;
	}

	/** The length of this node's BER encoding. */
	public int recLen() {
		return Header.size(fldid, contentLength()) + contentLength();
	}

	/** The first child with this fldid, of any class. */
	public DataDir find(int fldid) {
		for (DataDir c = firstChild; c != null; c = c.nextSib)
			if (c.fldid == fldid)
				return c;
		return null;
	}

	/** The first child with this fldid and class; findNext continues from it. */
	public DataDir find(int fldid, int asn1class) {
		found = null;
		return findFrom(firstChild, fldid, asn1class);
	}

	/** The next child with this fldid and class after the one last found. */
	public DataDir findNext(int fldid, int asn1class) {
		if (found == null)
			return null;
		return findFrom(found == BEFORE_FIRST ? firstChild : found.nextSib, fldid, asn1class);
	}

	private DataDir findFrom(DataDir c, int fldid, int asn1class) {
		for (; c != null; c = c.nextSib)
			if (c.fldid == fldid && c.asn1class == asn1class)
				break;
		found = c;
		return c;
	}

	// ----- reading

	/** The raw content; characters come out as UTF-8. */
	public byte[] getBytes() {
		if (charDataSource != null)
			return utf8(new String(charDataSource, charOffset, numChars));
		if (data != null)
			return data;
		return constructed ? contentBytes() : new byte[0];
	}

	public byte[] data() { return getBytes(); }

	/** The content as 8-bit text. */
	public String getString() {
		if (charDataSource != null)
			return new String(charDataSource, charOffset, numChars);
		return latin1(getBytes());
	}

	/** The content as UTF-8 text. */
	public String getUTFString() {
		if (charDataSource != null)
			return new String(charDataSource, charOffset, numChars);
		try {
			return new String(getBytes(), "UTF8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public char[] getUTFChars() {
		return getUTFString().toCharArray();
	}

	/** The content as a BER INTEGER. */
	public long getLong() {
		byte[] b = getBytes();
		if (b.length == 0)
			return 0;
		long v = b[0];	// sign-extended
		for (int i = 1; i < b.length; i++)
			v = (v << 8) | (b[i] & 0xff);
		return v;
	}

	public int getInt() { return (int) getLong(); }

	// ----- building

	/** Appends a constructed child. */
	public DataDir add(int fldid, int asn1class) {
		return link(new DataDir(fldid, asn1class));
	}

	/** Appends a primitive child holding 8-bit text. */
	public DataDir add(int fldid, int asn1class, String s) {
		return add(fldid, asn1class, latin1(s));
	}

	public DataDir add(int fldid, int asn1class, int value) {
		return add(fldid, asn1class, (long) value);
	}

	public DataDir add(int fldid, int asn1class, long value) {
		int n = 1;
		while (n < 8 && (value >> (8 * n - 1)) != 0 && (value >> (8 * n - 1)) != -1)
			n++;
		byte[] b = new byte[n];
		for (int i = n - 1; i >= 0; i--, value >>= 8)
			b[i] = (byte) value;
		return add(fldid, asn1class, b);
	}

	public DataDir add(int fldid, int asn1class, byte[] value) {
		DataDir d = new DataDir(fldid, asn1class);
		d.replace(value);
		return link(d);
	}

	/** Appends a primitive child holding Unicode text. */
	public DataDir addUTF(int fldid, int asn1class, String s) {
		DataDir d = new DataDir(fldid, asn1class);
		d.replaceUTF(s);
		return link(d);
	}

	/** Appends a node; a node that already sits in a tree is copied first. */
	public DataDir add(DataDir node) {
		return link(node.parent == null ? node : node.copy());
	}

	/** A deep copy with no parent. */
	public DataDir copy() {
		DataDir d = new DataDir(fldid, asn1class);
		d.constructed = constructed;
		d.data = data;
		d.charDataSource = charDataSource;
		d.charOffset = charOffset;
		d.numChars = numChars;
		for (DataDir c = firstChild; c != null; c = c.nextSib)
			d.link(c.copy());
		return d;
	}

	/** Makes this node primitive with the given bytes. */
	public void replace(byte[] value) {
		clearContent();
		data = value;
	}

	/** Makes this node primitive with the given text. */
	public void replaceUTF(String s) {
		clearContent();
		charDataSource = s.toCharArray();
		numChars = charDataSource.length;
	}

	/** Makes this node primitive, keeping a reference to the characters. */
	void replaceUTF(char[] chars, int off, int len) {
		clearContent();
		charDataSource = chars;
		charOffset = off;
		numChars = len;
	}

	void clearContent() {
		firstChild = lastChild = found = null;
		constructed = false;
		data = null;
		charDataSource = null;
		charOffset = numChars = 0;
	}

	DataDir link(DataDir c) {
		constructed = true;
		data = null;
		charDataSource = null;
		c.parent = this;
		c.nextSib = null;
		c.prevSib = lastChild;
		if (lastChild == null)
			firstChild = c;
		else
			lastChild.nextSib = c;
		lastChild = c;
		return c;
	}

	/** Unlinks this node from its parent. */
	public void delete() {
		if (parent == null)
			return;
		if (prevSib == null)
			parent.firstChild = nextSib;
		else
			prevSib.nextSib = nextSib;
		if (nextSib == null)
			parent.lastChild = prevSib;
		else
			nextSib.prevSib = prevSib;
		if (parent.found == this)
			parent.found = prevSib == null ? BEFORE_FIRST : prevSib;
		parent = nextSib = prevSib = null;
	}

	/** Inserts newNode as the previous sibling of this node. */
	public void insertBefore(DataDir newNode) {
		if (newNode.parent != null)
			newNode = newNode.copy();
		newNode.parent = parent;
		newNode.prevSib = prevSib;
		newNode.nextSib = this;
		if (prevSib == null) {
			if (parent != null)
				parent.firstChild = newNode;
		} else
			prevSib.nextSib = newNode;
		prevSib = newNode;
	}

	// ----- encoding

	int contentLength() {
		if (!constructed)
			return getBytes().length;
		int n = 0;
		for (DataDir c = firstChild; c != null; c = c.nextSib)
			n += c.recLen();
		return n;
	}

	private byte[] contentBytes() {
		byte[] b = new byte[contentLength()];
		int p = 0;
		for (DataDir c = firstChild; c != null; c = c.nextSib)
			p = c.encode(b, p);
		return b;
	}

	/** Writes this node's BER encoding at off and returns the offset after it. */
	int encode(byte[] b, int off) {
		byte[] content = constructed ? null : getBytes();
		int len = constructed ? contentLength() : content.length;
		off = Header.write(b, off, fldid, asn1class, constructed, len);
		if (constructed) {
			for (DataDir c = firstChild; c != null; c = c.nextSib)
				off = c.encode(b, off);
		} else {
			System.arraycopy(content, 0, b, off, len);
			off += len;
		}
		return off;
	}

	// ----- debugging

	public String toString() {
		StringBuffer sb = new StringBuffer();
		dump(sb, 0);
		return sb.toString();
	}

	private void dump(StringBuffer sb, int depth) {
		for (int i = 0; i < depth; i++)
			sb.append("  ");
		sb.append(fldid).append('(').append(asn1class).append(')');
		if (constructed) {
			sb.append('\n');
			for (DataDir c = firstChild; c != null; c = c.nextSib)
				c.dump(sb, depth + 1);
		} else
			sb.append(" '").append(getUTFString()).append("'\n");
	}

	static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	static byte[] latin1(String s) {
		try {
			return s.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	static String latin1(byte[] b) {
		try {
			return new String(b, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
