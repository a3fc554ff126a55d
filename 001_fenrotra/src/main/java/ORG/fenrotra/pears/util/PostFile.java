/*
 * Wraps a FragmentFile and keeps a numLists count stored through ff.fsf under section "PostFile",
 * key "numLists": the constructor reads it passing 0, commit writes it back, and resync rereads it
 * passing -1. write and VerifyNumLocked pass straight through to ff.
 */
package ORG.fenrotra.pears.util;

import java.io.IOException;

public
class PostFile
extends HedrFile
{
    public static final short POST_FRAGMENT = 2;
    public static final short POST_MAP = 3;

    int blocksize;
    int numLists;

    public PostFile(FragmentFile ff) throws IOException {
	super(ff);
	this.blocksize = ff.blocksize;
	numLists = ff.fsf.getInt("PostFile", "numLists", 0);
	int maxlen = blocksize - Region.sizeOf() - FragmentHeader.sizeOf() - 1;
    }

    public void commit() {
	ff.fsf.put("PostFile", "numLists", numLists);
    }

    public int getnumLists() {
	return(numLists);
    }

    public void resync() {
	numLists = ff.fsf.getInt("PostFile", "numLists", -1);
    }

    public String toString() {
	return(new StringBuffer().append(numLists).append(" lists in file\n").append(ff.toString()).toString());
    }

    public boolean VerifyNumLocked(int num) {
	if (!ff.verifyNumLocked(num))    return(false);
	return(true);
    }

    public void write(Buffer buf) throws IOException {
	ff.write(buf);
    }
}
