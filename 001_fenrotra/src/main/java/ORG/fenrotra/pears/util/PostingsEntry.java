/*
 * A byte-array Pointer positioned on one postings entry: a base-128 record ID, a base-128 data
 * length, then that many data bytes. init decodes both headers and sets length to the whole entry,
 * so getNext can build the following entry at offset + length, and getData narrows a Pointer to
 * the data bytes. Entries share the parent fragment's array, and changed forwards to that parent.
 */
package ORG.fenrotra.pears.util;

public
class PostingsEntry
extends Pointer
{
    int recordIdLen, dataLenLen;
    int dataLen;
    PostingsListFragment parent;
    IntHolder vIntLen = new IntHolder();
    int entryNum, recordID;

    public PostingsEntry() {
        super();
    }

    public PostingsEntry(int entryNum, Pointer entry, PostingsListFragment parent) {
	this.reset(entryNum, entry, parent);
    }

    public void changed() {
	parent.changed();
    }

    /**
     * Return a Pointer representing the data portion of the entry
     */
    public final Pointer getData() {
	Pointer data = new Pointer();
	return(getData(data));
    }

    /**
     * Return a Pointer representing the data portion of the entry
     */
    public final Pointer getData(Pointer dataPtr) {
	dataPtr.reset(this.data, this.offset + recordIdLen + dataLenLen,
          dataLen);
	return(dataPtr);
    }

    /**
     * Return the length of the entry
     */
    public final int getLength() {
	return(length);
    }

    /**
    * Get next entry in list
    */
    public final PostingsEntry getNext() {
	PostingsEntry next = new PostingsEntry();
	return(getNext(next));
    }

    /**
    * Set next entry in list into the given entry and return it
    */
    public final PostingsEntry getNext(PostingsEntry addMeHere) {
	addMeHere.reset(entryNum + 1, data, offset + length, parent);
	return(addMeHere);
    }

    /**
     * Return this entry's RecordID
     */
    public final int getRecordID() {
	return(recordID);
    }

    /**
     * Both headers are big-endian base-128 with the high bit marking continuation: (x << 7) + ((i
     * - 0x80) << 7) adds each group and then shifts. E.g. 0x81 0x05 gives 128 + 5 = 133 in 2
     * bytes; the entry 0x07 0x03 a b c gives recordID 7, dataLen 3 and length 5.
     */
    private final void init() {
	int o = offset;
	recordID = 0;

	// get recordID
	int i = data[o++] & 0xff;

	while (i > 127) {
	    recordID = (recordID << 7) + (i - 0x80 << 7);
	    i = data[o++] & 0xff;
	}

	recordID += i;
	recordIdLen = o - offset;
	o = offset + recordIdLen;
	dataLen = 0;

	// get dataLen
	i = data[o++] & 0xff;

	while (i > 127) {
	    dataLen = (dataLen << 7) + (i - 0x80 << 7);
	    i = data[o++] & 0xff;
	}

	dataLen += i;
	dataLenLen = o - offset - recordIdLen;
	length = recordIdLen + dataLenLen + dataLen;
    }

    /**
     * Disabled because it would move the window without decoding headers; use the forms that take
     * entryNum and parent.
     */
    public final void reset(byte[] data, int offset) {
	throw new RuntimeException("not any more!");
    }

    /**
     * Only data and offset are taken from entry; its length is ignored and recomputed by init.
     */
    public final void reset(int entryNum, Pointer entry,
      PostingsListFragment parent) {
	this.entryNum = entryNum;
	this.parent = parent;
	this.data = entry.data;
	this.offset = entry.offset;
	init();
    }

    public final void reset(int entryNum, byte[] data, int offset,
      PostingsListFragment parent) {
	this.entryNum = entryNum;
	this.data = data;
	this.offset = offset;
	this.parent = parent;
	init();
    }

    /**
     * Copies the already decoded fields instead of decoding the headers again.
     */
    public final void reset(PostingsEntry entry) {
	this.entryNum = entry.entryNum;
	this.data = entry.data;
	this.offset = entry.offset;
	this.length = entry.length;
	this.parent = entry.parent;
	this.dataLen = entry.dataLen;
	this.dataLenLen = entry.dataLenLen;
	this.recordID = entry.recordID;
	this.recordIdLen = entry.recordIdLen;
    }

    public final String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append("Entry number ").append(this.entryNum);
	sb.append(", RecordID=").append(getRecordID());
	sb.append(", data at offset ").append(this.offset);
	sb.append(" length=").append(this.length);
	return(sb.toString());
    }
}
