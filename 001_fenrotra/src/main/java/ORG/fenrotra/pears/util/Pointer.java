/*
 * A Pointer is a mutable window, offset plus length, over either a byte array or a char array;
 * every reset variant sets one array, nulls the other, clears the cached hash and replaces the
 * Buffer reference. Comparison, searching and hashing work on that window without copying. Pooled
 * Pointers carry a pool reference set by Pool: copy draws a fresh instance from that pool, and
 * free hands this one back so retrieve can give it out again.
 */
package ORG.fenrotra.pears.util;

import ORG.fenrotra.util.Util;

// represents a string within a buffer
public
class Pointer
implements PoolableObject
{
    /**
     * At most one of data and chars is non-null after any reset; equals, hashCode, indexOf and the
     * toString methods choose which array to read from that.
     */
    public byte[] data;
    public char[] chars = null;
    public Buffer buffer;
    public int offset;
    public int length;

    // The following are not relevant to pure Pointers
    public int hash;
    String borrower;
    PoolOwner owner = null;
    Pool pool = null;

    public Pointer() {}
    public Pointer(byte[] data) {
	this.reset(null, data, 0, data.length);
    }
    /**
     * Empty window starting at offset; increment can later widen it.
     */
    public Pointer(byte[] data, int offset) {
	this.reset(null, data, offset, 0);
    }
    public Pointer(byte[] data, int offset, int length) {
	this.reset(null, data, offset, length);
    }
    public Pointer(String str) {
	char[] data = str.toCharArray();
	this.reset(data);
    }
    public Pointer(char[] data) {
	this.reset(null, data, 0, data.length);
    }
    public Pointer(char[] data, int offset) {
	this.reset(null, data, offset, 0);
    }
    public Pointer(char[] data, int offset, int length) {
	this.reset(null, data, offset, length);
    }

    /**
     * Shallow copy through Object.clone: the arrays, Buffer and pool are shared with the original.
     */
    public Object clone() {
	try {
	    return(super.clone());
	}
	catch (CloneNotSupportedException e) {
	    System.out.println(e);
	    return(null);
	}
    }

    /**
     * A pooled Pointer copies into an instance taken from its pool so the copy can later go back
     * through free; it receives data, chars, hash, offset, length and pool, but not buffer,
     * borrower or owner.
     */
    public Pointer copy() {
	if (this.pool != null) {
	    Pointer p = (Pointer)pool.retrieve();
	    p.data = this.data;
	    p.chars = this.chars;
	    p.hash = this.hash;
	    p.offset = this.offset;
	    p.length = this.length;
	    p.pool = this.pool;
	    return(p);
	}

	return((Pointer)clone());
    }

    /**
     * Lengths are compared first, then element by element using this Pointer's representation, so
     * the windows may sit at different offsets: "ab" at offset 3 equals "ab" at offset 0.
     */
    public boolean equals(Object o) {
	Pointer p = (Pointer)o;

	if (length != p.length) return(false);

	if (this.data != null) {
	    for (int i = this.offset, j = p.offset;
	      i < this.offset + this.length; i++, j++) {
		if (this.data[i] != p.data[j]) return(false);
	    }
	}
	else {
	    for (int i = this.offset, j = p.offset;
	      i < this.offset + this.length; i++, j++) {
		if (this.chars[i] != p.chars[j]) return(false);
	    }
	}

	return(true);
    }

    /**
     * Drops the byte array reference before handing this object back to its pool, if it has one.
     */
    public void free() {
	this.data = null;
	if (this.pool != null) this.pool.free(this);
    }

    public String getBorrower() {
	return(this.borrower);
    }

    public byte[] getByteData() {
	byte[] data = new byte[length];

	System.arraycopy(this.data, this.offset, data, 0, length);
	return(data);
    }

    public PoolOwner getOwner() {
	return(this.owner);
    }

    /**
     * Same 31-based polynomial as String.hashCode over the char window, e.g. "ab" gives 31*97+98 =
     * 3105; the result is cached in hash, which every reset sets back to 0, and a window that
     * truly hashes to 0 is recomputed on each call.
     */
    public int hashCode() {
	int i = this.hash;

	if (i == 0) {
	    char[] ac = this.chars;
	    int j = this.offset;
	    int k = this.length;

	    for (int l = 0; l < k; l++) i = 31 * i + ac[j++];

	    this.hash = i;
	}

	return(i);
    }

    public int increment(int amount) {
	this.length += amount;
	return(this.length);
    }

    public int indexOf(Pointer s) {
	return(indexOf(this.chars, this.offset, this.length, s.chars,
	  s.offset, s.length, 0));
    }

    public int indexOf(Pointer s, int offset) {
	return(indexOf(this.chars, this.offset, this.length, s.chars,
	  s.offset, s.length, offset));
    }

    /**
     * Returns the fragment's position relative to strOffset, searching from startOffset, or -1. A
     * start at or past strLength gives -1, or strLength for an empty fragment; a negative start
     * becomes 0. Example: "abcab" searched for "ab" from 1 skips to index 3, matches the "b" after
     * it, and returns 3.
     */
    public static int indexOf(char[] str, int strOffset, int strLength,
      char[] frag, int fragOffset, int fragLength, int startOffset) {
	if (startOffset >= strLength) {
	    if (fragLength != 0) return(-1);
	    else                 return(strLength);
	}

	if (startOffset < 0) startOffset = 0;
	if (fragLength == 0) return(startOffset);
	char c = frag[fragOffset];

	int start = strOffset + startOffset;
	// Last position at which the whole fragment still fits in the window.
	int lastStart = strOffset + (strLength - fragLength);

	searchForFirstChar:
	for (;;) {
	    for ( ; start <= lastStart && str[start] != c; start++);
	    if (start > lastStart) return(-1);

	    int strIndex = start + 1;
	    int strEnd = strIndex + fragLength - 1;
	    int fragIndex = fragOffset + 1;

	    while (strIndex < strEnd) {
		if (str[strIndex++] != frag[fragIndex++]) {
		    // A mismatch restarts the first-char scan one position after the failed candidate.
		    start++;
		    continue searchForFirstChar;
		}
	    }

	    return(start - strOffset);
	}
    }

    public void reset() {
	this.reset(null, (byte[])null, 0, 0);
    }

    public void reset(byte[] data) {
	this.reset(null, data, 0, data.length);
    }

    public void reset(byte[] data, int offset) {
	this.reset(null, data, offset, 0);
    }

    public void reset(byte[] data, int offset, int length) {
	this.reset(null, data, offset, length);
    }

    public void reset(Buffer buffer, byte[] data, int offset, int length) {
	this.hash = 0;
	this.buffer = buffer;
	this.data = data;
	this.chars = null;
	this.offset = offset;
	this.length = length;
    }

    public void reset(String str) {
	char[] data = str.toCharArray();
	this.reset(data);
    }

    public void reset(char[] data) {
	this.reset(null, data, 0, data.length);
    }

    public void reset(char[] data, int offset) {
	this.reset(null, data, offset, 0);
    }

    public void reset(char[] data, int offset, int length) {
	this.reset(null, data, offset, length);
    }

    public void reset(Buffer buffer, char[] data, int offset, int length) {
	this.hash = 0;
	this.buffer = buffer;
	this.data = null;
	this.chars = data;
	this.offset = offset;
	this.length = length;
    }

    /**
    * Set the reference of this Pointer to that of the passed-in Pointer.
    */
    public void reset(Pointer ptr) {
	// Takes the bytes if present, otherwise the chars; the Buffer reference is not carried over
	// and becomes null.
	if (ptr.data != null) {
	    this.reset(ptr.data, ptr.offset, ptr.length);
	}
	else {
	    this.reset(ptr.chars, ptr.offset, ptr.length);
	}
    }

    public void setBorrower(String borrower) {
	this.borrower = borrower;
    }

    public void setPool(Pool pool) {
	this.pool = pool;
    }

    public void setOwner(PoolOwner owner) {
	this.owner = owner;
    }

    public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append("pointer: offset=").append(this.offset);
	sb.append(", length=").append(this.length);
	sb.append(", borrower=").append(this.borrower);
	if (this.data != null) {
	    sb.append(Util.byteArrayToString(this.data, this.offset,
	      this.length));
	}

	if (this.chars != null) {
	    sb.append('\n').append(new String(this.chars, this.offset,
	      this.length));
	}

	return(sb.toString());
    }

    public String toStringVar() {
	if (this.chars == null) return(null);
	return(new String(this.chars, this.offset, this.length));
    }

    public String toBriefString() {
	StringBuffer sb = new StringBuffer();
	sb.append("pointer: ").append("length=").append(this.length);

	if (this.data != null) {
	    // Windows longer than 16 bytes start their byte dump on a new line.
	    if (this.length > 16) sb.append("\n");
	    sb.append(Util.byteArrayToString(this.data, this.offset,
	      this.length));
	}

	return(sb.toString());
    }
}
