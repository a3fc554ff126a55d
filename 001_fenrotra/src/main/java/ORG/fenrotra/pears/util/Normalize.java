/*
 * Decomposes the chars a Pointer views, in place: it finds the first char whose single-char
 * decomposition is non-null and, if there is one, rebuilds the buffer as the untouched prefix
 * followed by the decomposed rest.
 */
package ORG.fenrotra.pears.util;

public class Normalize
extends ORG.fenrotra.LocalCharConverter.UnicodeDecomposition
{
    public Pointer decompose(Pointer ptr) {
	int i;
	char[] hold = null;

	for (i = ptr.offset; i < ptr.offset + ptr.length; i++) {
	    hold = decompose(ptr.chars[i]);
	    if (hold != null) break;
	}

	// Nothing decomposes, so the same Pointer and buffer come back.
	if (i == ptr.offset + ptr.length) return(ptr);

	char[] newBuf = decompose(ptr.chars, i, ptr.offset + ptr.length);
	char[] returnBuf = new char[i + newBuf.length];

	if (i > 0) {
	    System.arraycopy(ptr.chars, ptr.offset, returnBuf, 0,
	      i - ptr.offset);
	}

	System.arraycopy(newBuf, 0, returnBuf, i - ptr.offset, newBuf.length);
	// keep the unchanged prefix in front of the decomposed part
	ptr.reset(returnBuf, 0, i - ptr.offset + newBuf.length);
	return ptr;
    }
}
