package ORG.fenrotra.pears.util;

import ORG.fenrotra.Newton.db.DbOutOfSyncException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.BitSet;

/**
 * Block layout: a header of sizeOf() bytes, then term entries growing upward from it, then a
 * directory of 2-byte entry offsets growing downward from the block's end. Term n's slot is at
 * blocksize - 2n. Free space lies between, so getFreeOffset() = blocksize - 2*numTerms -
 * freebytes. An entry is vInt indexID, vInt term length, the UTF-8 term, a 4-byte postings int,
 * vInt data length, then the data. Directory order is term order (indexID, then unsigned bytes);
 * the entries' physical order need not be.
 */
public class IndexNode
	extends Buffer
{
	/**
	 * Free-space floor for fillOnlyHalfFull adds: blocksize/4, e.g. 1024 for a 4096 block, and 0
	 * when built without a size.
	 */
	int halfFull = 0;
	public IndexNode() {
	}
	public IndexNode(int blocksize) {
		super(blocksize);
		halfFull = blocksize/4;
	}
	/**
	 * Appends an already-encoded entry, as splitNode copies them. No space check is made, so the
	 * caller must know it fits. termNum is 1..numTerms+1.
	 */
	private void AddBlobTerm(Pointer blob, int termNum)
	{
		int termOffset = getFreeOffset();
		System.arraycopy(blob.data, blob.offset, data, termOffset, blob.length);
		if (termNum <= numTerms)
		{	// copy term entries to make room for new term
			int offset = blocksize - numTerms*2;
			System.arraycopy(data, offset, data, offset-2, (numTerms+1-termNum)*2);
		}
		setNumTerms((short)(++numTerms));
		setTermOffset((short)termOffset, termNum);
		setFreebytes((short)(getFreebytes() - blob.length - 2));
	}
	public void AddTerm(byte[] UTF8term, int indexID, int postings, Pointer data, int termNum, boolean fillOnlyHalfFull)
		throws IndexNodeFull, IndexTermTooBig
	{	// Adds UTF8Term and its entry to data. Updates termOffset
		// dictionary as well as free offset. Note if this isn't inserted at the
		// very end, term entries will have to be copied to make room.
		int datalen = (data == null ? 0 : data.length);
		int bytesNeeded = getBytesNeeded(UTF8term, indexID, datalen);
		// The new entry plus its directory slot must fit with at least one byte to spare. With
		// fillOnlyHalfFull, any add is refused once free space drops below halfFull.
		if ((fillOnlyHalfFull && getFreebytes() < halfFull)
			|| bytesNeeded >= getFreebytes())
		{
			// Only a term that doesn't fit reaches this check. One needing over a third of the
			// block (1365 bytes for 4096) could never be placed, so it is reported as too big
			// rather than as a full node.
			if (bytesNeeded > blocksize/3)
			{ String term;
				try{term = new String(UTF8term,"UTF8");}
				catch (UnsupportedEncodingException e) {term=null;}
				throw new IndexTermTooBig("Term "+term+"/"+indexID+" plus "+datalen+" bytes of data required "+bytesNeeded+" bytes of space and the maximum permitted size is "+blocksize/3);
			}
			throw new IndexNodeFull("Needed "+bytesNeeded+" bytes but only had "+getFreebytes());
		}
		// Read before numTerms and freebytes change, since it is derived from both.
		int termOffset = getFreeOffset();
		int offset = termOffset + writeVInt(indexID, this.data, termOffset);
		offset += writeVInt(UTF8term.length, this.data, offset);
		try{System.arraycopy(UTF8term, 0, this.data, offset, UTF8term.length);}
		catch(ArrayIndexOutOfBoundsException e)
		{
			System.out.println("bytesNeeded="+bytesNeeded
				+", termOffset="+termOffset
				+", this.data.length="+this.data.length
				+", offset="+offset
				+", UTF8term.length="+UTF8term.length);
				throw e;
		}
		offset += UTF8term.length;
		writeInt(postings, offset); offset += 4;
		offset += writeVInt(datalen, this.data, offset);
		if (datalen > 0)
			System.arraycopy(data.data, data.offset, this.data, offset, data.length);
		// Shifts the slots of terms termNum..numTerms one slot lower, which frees slot termNum.
		// E.g. numTerms=3, termNum=2 moves the 4 bytes at blocksize-6 to blocksize-8. Nothing
		// moves when termNum is numTerms+1.
		if (termNum <= numTerms)
		{	// copy term entries to make room for new term
			offset = blocksize - numTerms*2;
			System.arraycopy(this.data, offset, this.data, offset-2, (numTerms+1-termNum)*2);
		}
		setNumTerms((short)(++numTerms));
		setTermOffset((short)termOffset, termNum);
		// bytesNeeded already includes the 2-byte directory slot.
		setFreebytes((short)(getFreebytes() - bytesNeeded));
	}
	/**
	 * Creates and returns the clone of this buffer.
	 * @return The clone BufferableObject.
	 */
	public BufferableObject cloneBuffer()
	{
	IndexNode b;
		// With no blocksize there are no bytes to copy, so an empty node is made.
		if (blocksize > 0)
		{
			b = new IndexNode(blocksize);
			System.arraycopy(data, 0, b.data, 0, blocksize);
		}
		else b = new IndexNode();
		b.initNewClone(this);
		return b;
	}
	private int compare(Term term, int termNum)
	{	// Returns <0 if term < node.term[termNum]
		// Returns >0 for term > term[termNum], and
		// 0 for indexID=indexID and term=term[termNum]
		// Does not initialize node.fTermFound
		int offset = getTermOffset(termNum);
		int indexID = readVInt(offset, vIntLen);
		int dif = term.indexID - indexID;
		if (dif == 0)
		{
			offset += vIntLen.intVal;
			int termLen = readVInt(offset, vIntLen);
			offset += vIntLen.intVal;
			dif = UTF8Compare(term.utf8Term, 0, term.utf8Term.length,
				data, offset, termLen);
		}
		return (dif);
	}
	public void dump()
	{
		Dump();
		super.dump();
	}
	public void Dump()
	{
		System.out.println(toString());
	}
	public void Dump(Writer out)
	{
		try{out.write(toString()); out.flush();} catch (IOException e) {}
	}
	/**
	 * Returns the found termNum (1..numTerms), or minus the position where the key would be
	 * inserted; never 0. An empty node returns -1.
	 */
	public short findTerm(byte[] term, int indexID)
	{	// Performs a binary search of the term list, looking for an exact match
		// on indexID and term. Returns the negated insertion point if not found.
	short firstTerm = 1;
	int dif = 1;
	int termNum = 0;
	int lastTerm = numTerms;
	int offset, termIndexID;
		while (firstTerm <= lastTerm)
		{
			termNum = (firstTerm + lastTerm)/2;
			offset = getTermOffset(termNum);
			termIndexID = readVInt(offset, vIntLen);
			dif = indexID - termIndexID;
			if (dif == 0)
			{
				offset += vIntLen.intVal;
				int termLen = readVInt(offset, vIntLen);
				offset += vIntLen.intVal;
				dif = UTF8Compare(term, 0, term.length, data, offset, termLen);
			}
			if (dif == 0)
			{
				return((short)termNum);
			}
			else if (dif < 0)
			{
				lastTerm = termNum - 1;
			}
			else
			{
				firstTerm = (short)(termNum + 1);
			}
		}
		// The last probe was below the key, so the key goes after it. E.g. a key above all 3 terms
		// ends with termNum 3 and returns -4.
		if (dif > 0) ++termNum;
		return((short)-(termNum));
	}
	public short getBytesNeeded(byte[] UTF8term, int indexID, int datalen)
	{	// Indicates the number of bytes required to add the specified term to this node.
	// It takes into account the size of the term itself,
	// plus its offset in the data area, plus its additional size in the
	// offset area
		return (short)(  sizeOfVInt(indexID)		// indexID
						+sizeOfVInt(UTF8term.length)// termLen
						+UTF8term.length			// term string
						+4							// postings
						+sizeOfVInt(datalen)		// datalen
						+datalen					// data length
						+2);						// 2-byte offset of new term
	}
	public int getChildRegionNum(int termNum)
	{
		// The postings field is returned as the child region number.
		return getPostings(termNum);
	}
	public Pointer getData(int termNum, String borrower)
	{
		int offset = getDataOffset(termNum);
		int datalen = readVInt(offset, vIntLen);
		offset += vIntLen.intVal;
		// The Pointer is pooled and views this node's bytes directly. The caller frees it.
		// borrower is not used.
		Pointer p = (Pointer)pointers.retrieve(this);
		p.reset(data, offset, datalen);
		p.setOwner(this);
		return p;
	}
	public short getDatalen(int termNum)
	{
		return (short)readVInt(getDataOffset(termNum), vIntLen);
	}
	public short getDataOffset(int termNum)
	{	// Returns offset of the data length for specified internal term
		// Skips the indexID vInt, the term length vInt, the term bytes and the 4 postings bytes,
		// landing on the data length vInt.
		int offset = getTermOffset(termNum);
		offset += sizeOfVInt(data, offset);//indexID
		int termLen = readVInt(offset, vIntLen);
		return (short)(offset + vIntLen.intVal + termLen + 4);
	}
	public short getEntryLen(int termNum)
	{
		return getEntryLenAtOffset(getTermOffset(termNum));
	}
	/**
	 * Full encoded size of the entry at offset, excluding its directory slot.
	 */
	private short getEntryLenAtOffset(int offset)
	{
	int saveOffset = offset;
		offset += sizeOfVInt(data, offset);		// indexID
		int termLen = readVInt(offset, vIntLen);
		offset += vIntLen.intVal + termLen + 4;	// term + postings
		int dataLen = readVInt(offset, vIntLen);// data
		offset += vIntLen.intVal + dataLen;
		return (short)(offset - saveOffset);
	}
	public int getFreeOffset()
	{
		return(blocksize - numTerms*2 - getFreebytes());
	}
	public int getIndexID(int termNum)
	{
		return readVInt(getTermOffset(termNum), vIntLen);
	}
	/**
	 * Header fields after Region's header: numTerms at +0 (2 bytes), prevNum at +2 and nextNum at
	 * +6 (4 bytes each).
	 */
	public int getNextNum()
	{
		return readInt(Region.sizeOf()+6);
	}
	public short getNumTerms()
	{
		return readShort(Region.sizeOf());
	}
	public int getPostings(int termNum)
	{	// Returns the postings value for specified internal term
		int offset = getTermOffset(termNum);
		offset += sizeOfVInt(data, offset);//indexID
		int termLen = readVInt(offset, vIntLen);
		offset += vIntLen.intVal + termLen;
		return readInt(offset);
	}
	public int getPrevNum()
	{	// Returns num of the previous node in the list
		return readInt(Region.sizeOf()+2);
	}
	/**
	 * Returns the index term at the specified position of this node.
	 * @param indx The term file instance associated with the term.
	 * @param termNum The term number (1 to <i>n</i>) where <i>n</i> is
	 * the number of terms in this node.
	 * @return The incomplete <i>Term</i> object with the term string
	 * not resolved.
	 */
	public Term getTerm(IndxFile indx, int termNum)
	{
	int offset = getTermOffset(termNum);
	int indexID;
		try{indexID = readVInt(offset, vIntLen);}
		catch (RuntimeException e)
		{
			System.out.println("Blew up accessing termNum="+termNum+" at offset="+offset+" in node "+this);
			throw e;
		}
		offset += vIntLen.intVal;
	int termLen = readVInt(offset, vIntLen);
		offset += vIntLen.intVal;
	byte[]utf8Term = new byte[termLen];
		System.arraycopy(data, offset, utf8Term, 0, termLen);
		offset += termLen;
	int postings = readInt(offset); offset += 4;
	int datalen = readVInt(offset, vIntLen);
		offset += vIntLen.intVal;
	// The Term is pooled from indx.terms and must be freed by the caller. A zero data length
	// yields null data.
	Term Tterm = (Term)indx.terms.retrieve();
		Tterm.reset(null, utf8Term, indexID, postings,
			(datalen == 0 ? null : getPointer(offset, datalen)),
			false, false, indx, intRegionNum, hashCode(), termNum);
		return Tterm;
	}
	/**
	 * Returns the index term at the specified position of this node,
	 * using the supplied term string, UTF-8 bytes and index ID.
	 * @param indx The term file instance associated with the term.
	 * @param term The string representation of the term.
	 * @param utf8term The UTF-8 byte representation of the term.
	 * @param indexID The index ID of the term.
	 * @param termNum The term number (1 to <i>n</i>) where <i>n</i> is
	 * the number of terms in this node.
	 * @return The resolved <i>Term</i> object.
	 */
	public Term getTerm(IndxFile indx, String term, byte[] utf8term, int indexID, int termNum)
	{
	int offset = getTermOffset(termNum);
		offset += sizeOfVInt(data, offset);//indexID
	int termLen = readVInt(offset, vIntLen);
		offset += vIntLen.intVal + termLen;
	int postings = readInt(offset); offset += 4;
	int datalen = readVInt(offset, vIntLen);
		offset += vIntLen.intVal;
	// Unlike the other overload, this always passes a data pointer, even for a zero length.
	Term Tterm = (Term)indx.terms.retrieve();
		Tterm.reset(term, utf8term, indexID, postings,
			getPointer(offset, datalen),
			false, false, indx, intRegionNum, hashCode(), termNum);
		return Tterm;
	}
	public final short getTermOffset(int termNum)
	{	// termNum ranges from 1 to n
		// n=1 is the block's last two bytes.
		return(readShort(blocksize - termNum * 2));
	}
	public byte[] getUTF8Term(int termNum)
	{
	int offset = getTermOffset(termNum);
		offset += sizeOfVInt(data, offset);//indexID
	int termLen = readVInt(offset, vIntLen);
		offset += vIntLen.intVal;
	byte[]utf8Term = new byte[termLen];
		System.arraycopy(data, offset, utf8Term, 0, termLen);
		return utf8Term;
	}
	/**
	 * Initialises this region to an empty index node of the specified type.
	 */
	public void init(int nodeType)
	{
		setType((short)nodeType);
		// Everything past the header is free and there are no directory slots.
		setFreebytes((short)(blocksize - sizeOf()));
		setNumTerms((short)0);
		setNextNum(0);
		setPrevNum(0);
	}
	/**
	 * Returns <b>true</b> if the value of the specified term's term value falls
	 * within the bounds of the term at the specified position within this node,
	 * otherwise returns <b>false</b>.
	 * @param term The term, whose termNum gives the position (from 1 to <i>n</i>) in this node.
	 * @return <b>true</b> if the term fits.
	 */
	public boolean isRightPlace(Term term)
	{
		int dif = compare(term, term.termNum);
		if (dif > 0) return false;
		else if (dif == 0) return term.fTermFound;
		else if (term.termNum > 1)
		{
			dif = compare(term, term.termNum-1);
			return (dif > 0);
		}
		return true;
	}
	/**
	 * Removes the term identified by the specified termNum from this node.
	 * termNum contains the number (1 to n)
	 * of the term to be removed.
	 */
	public void RemoveTerm(int termNum)
	{
		// Get the offset of the offset table entry for termNum
		// Get the position of the next active term and move term list to close the gap
		// Update the offset table to always have proper offset past the freed term
		// Update the free offset and list entry to remove the old term
	int termOffset;
		try{termOffset = getTermOffset(termNum);}
		catch(Exception e)
		{
			System.out.println(toString());
			System.out.println("termNum="+termNum);
			throw new RuntimeException(e.getMessage());
		}
	int freespaceOffset = getFreeOffset();
		// Copy down over the term
	int entryLen;
		try{entryLen = getEntryLenAtOffset(termOffset);}
		catch(ArrayIndexOutOfBoundsException e)
		{
			System.out.println("termNum="+termNum+", termOffset="+termOffset);
			System.out.println(toString());
			throw e;
		}
	int nextTermOffset = termOffset + entryLen;
		// Closes the gap by sliding every byte between the removed entry's end and the free offset
		// down by entryLen.
		System.arraycopy(data, nextTermOffset,
						data, termOffset,
						freespaceOffset - nextTermOffset);
		// Copy term list entries to close the gap
	int lastDirOffset = blocksize - numTerms*2;
		// Moves the slots of terms termNum+1..numTerms one slot higher, over the removed slot.
		// E.g. removing term 2 of 3 moves the 2 bytes at blocksize-6 to blocksize-4.
		System.arraycopy(data, lastDirOffset,
						data, lastDirOffset+2,
						(numTerms-termNum)*2);
		setNumTerms((short)(--numTerms));
		// Adjust remaining directory offsets
		for (int i=1, j=blocksize-2; i <= numTerms; ++i, j-=2)
		{
		// Entries are not stored in term order, so every slot is checked. Any entry located past
		// the removed one slid down by entryLen.
		int offset = readShort(j);
			if (offset > termOffset)
			{
				writeShort((short)(offset-entryLen), j);
			}
		}
		// Frees the entry and its directory slot.
		setFreebytes((short)(getFreebytes()+entryLen+2));
	}
	public void replaceData(Pointer newData, int termNum)
		throws IndexNodeFull, IndexTermTooBig
	{	// Given the specified data Pointer, find the associated term's data
		// and replace it with the specified data
	Pointer oldData = getData(termNum, "IndexNode:replaceData");
		// Same length: overwritten in place with no layout change.
		if (newData.length == oldData.length)
		{
			if (newData.length > 0)
				System.arraycopy(newData.data, newData.offset, oldData.data, oldData.offset, oldData.length);
			oldData.free();
			return;
		}
	// Negative when the data shrinks. RemoveTerm frees the old entry plus its slot, and AddTerm
	// then reinserts at the same termNum with its own space check.
	int bytesNeeded = newData.length - oldData.length;
		if (bytesNeeded < getFreebytes())
		{	// new value fits in the available free space
			// Save term, then remove it and re-add it with new value
		byte[] UTF8term = getUTF8Term(termNum);
		int indexID = getIndexID(termNum);
		int postings = getPostings(termNum);

		byte[] savedBytes = new byte[oldData.length];
			System.arraycopy(oldData.data, oldData.offset, savedBytes, 0, oldData.length);
		Pointer savedData = new Pointer();
			savedData.reset(savedBytes, 0, savedBytes.length);
		boolean added = false;

			RemoveTerm(termNum);
			try{AddTerm(UTF8term, indexID, postings, newData, termNum, false); added = true;}
			catch (IndexNodeFull e)
			{
				throw e;
			}
			finally
			{	// If the new value did not fit, put the term back with its old data.
				if (!added)
				{
					AddTerm(UTF8term, indexID, postings, savedData, termNum, false);
					oldData.free();
				}
			}
			oldData.free();
			return;
		}
		oldData.free();
		throw new IndexNodeFull("Needed "+bytesNeeded+" bytes but only had "+getFreebytes());
	}
	public void replaceTerm(int postings, Pointer data, int termNum)
		throws IndexNodeFull, IndexTermTooBig
	{	// Sets the postings for the specified term, then replaces
		// its data with the specified data
		setPostings(postings, termNum);
		// replaceData carries postings over by reading them back, so the value set here survives
		// the remove and re-add.
		replaceData(data, termNum);
	}
	public void setNextNum(int value)
	{
		nextNode = value;
		writeInt(value, Region.sizeOf()+6);
	}
	public void setNumTerms(short value)
	{
		// Each setter updates both the cached field and the stored header bytes.
		numTerms = value;
		writeShort(value, Region.sizeOf());
	}
	public void setPostings(int postings, int termNum)
	{	// Sets the postings for the specified term.
	// Postings are a fixed 4 bytes, so they are overwritten in place.
	int offset = getTermOffset(termNum);
		offset += sizeOfVInt(data, offset);//indexID
	int termLen = readVInt(offset, vIntLen);
		offset += vIntLen.intVal + termLen;
		writeInt(postings, offset);
	}
	public void setPrevNum(int value)
	{
		prevNode = value;
		writeInt(value, Region.sizeOf()+2);
	}
	public void setTermOffset(short offset, int termNum)
	{	// termNum ranges from 1 to n
		writeShort(offset, blocksize - termNum * 2);
	}
	public static final int sizeOf()
	{
		return(Region.sizeOf()
			   + 2	//numTerms
			   + 4	//nextNode
			   + 4 //prevNode
				);
	}
	public void splitNode(int termNum, IndexNode newBuf, IndexNode tmp)
	{	// Split this node - terms from termNum on go to newBuf and the rest to this node.
		// tmp is a scratch area of size blocksize for holding the
		// original contents
	Pointer ptr = new Pointer();
		// termNum is 1..numTerms+1, and tmp and newBuf must share this blocksize. newBuf keeps the
		// zero prev/next links set by init.
		newBuf.init(getType());
		tmp.init(getType());
		tmp.setNum(getNum());
		tmp.setPrevNum(getPrevNum());
		tmp.setNextNum(getNextNum());
		// Entries are taken in directory order and each is appended at the next free slot (i, or
		// i-termNum+1). So no slot shifting happens, and both results come out packed in term
		// order.
		for (int i=1; i <= numTerms; ++i)
		{
		int termOffset = getTermOffset(i);
			ptr.reset(data, termOffset, getEntryLenAtOffset(termOffset));
			if (i < termNum)
			{
				tmp.AddBlobTerm(ptr, i);
			}
			else
			{
				newBuf.AddBlobTerm(ptr, i-termNum+1);
			}
		}
		setFreebytes(tmp.getFreebytes());
		// tmp's whole block, header included, replaces this node's bytes.
		System.arraycopy(tmp.data, 0, data, 0, blocksize);
		youHaveGotNewData();// reload the header fields from the copied data
	}
	public String toString()
	{
	int type = getType();
	StringBuffer sb = new StringBuffer();
		sb.append("Dump of index node: ").append(getNum()).append(" node type=").append(type).append(" numTerms=").append(numTerms).append('\n');
		if (numTerms > 0)
		{
			sb.append("terms are: (");
			for (int i=1; i <= numTerms; ++i)
			{ String term;
				// A damaged entry is noted and skipped, so a corrupt node can still be dumped.
				try{term = new String(getUTF8Term(i), "UTF8");}
				catch (UnsupportedEncodingException e) {term=null;}
				catch (ArrayIndexOutOfBoundsException e)
				{
					sb.append("(ArrayException) ");
					continue;
				}
				sb
				.append(" ")
				.append(term)
				.append('/')
				.append(getIndexID(i));
				// Type 0 shows postings in parentheses; other types show them after an arrow.
				if (type == 0)
					sb.append('(').append(getPostings(i)).append(")  ");
				else
					sb.append("-->").append(getPostings(i)).append(' ');
			}
			sb.append(")\n");
		}
		sb.append("\n").append(super.toString());
		return (sb.toString());
	}
	/**
	 * Bytes compare unsigned, which orders UTF-8 by code point: 0xC3 vs 0x41 gives 195-65 = 130,
	 * where signed bytes would give a negative result. If one array is a prefix of the other, the
	 * shorter sorts first: "cat" vs "cats" gives -1.
	 */
	public static int UTF8Compare(byte[]first, int firstOffset, int firstLen,
								  byte[]second, int secondOffset, int secondLen)
	{	// returns <0, = 0, or >0 depending on how first compares with second.
	// Note this method takes offset and length pairs for precise control
	// over the specified byte arrays. Note also that first is compared to
	// second - i.e. first is the search key and second is the candidate
	// found in the term list.
	int len, dif;
	int ret;// adjustment to be added to returned int if one term matches another up to the length of the shorter string
		if (firstLen < secondLen)
		{
			len = firstLen;
			ret = -1;
		}
		else if (firstLen > secondLen)
		{
			len = secondLen;
			ret = 1;
		}
		else
		{
			len = firstLen;
			ret = 0;
		}
		for (; len > 0; --len)
		{
			dif = (first[firstOffset++] & 0xff) - (second[secondOffset++] & 0xff);
			if (dif != 0) return dif;
		}
		return ret;
	}
	/**
	 * Static reference to a <b>MappedPostingsList</b> used for validating
	 * the postings list from each <b>Term</b> in the node.
	 */
	public static MappedPostingsList validateList = null;
	/**
	 * Throws an InvalidDatabaseObjectException containing a data string which further details
	 * the exception.
	 * Inspects each term in the node, including the postings and the term geometry.
	 */
	public void validate(BitSet bits, IndxFile indx, PostFile post)
		throws InvalidDatabaseObjectException
			, IOException
	{
	boolean postingsTest = false;
	int offset;
	int maxOffset = IndexNode.sizeOf();
	int numZeroPosted = 0;
	// Use a unidirectional analysis, looking at terms in strictly increasing order.
	// Since we are checking for out-of-order term lists, we have to see them all!
	Term prevTerm=null, terma;
		// Postings are checked only in type 0 nodes, and only when bit 1 or 2 of bits is set.
		if (getType() == 0
			&& bits != null && (bits.get(1) || bits.get(2)))
		{	// see whether this Term's postings are valid
			// The shared list is built from the first PostFile passed and reused after that.
			if (validateList == null)
			{
				validateList = new MappedPostingsList(post);
			}
			postingsTest = true;
		}
		for (int i=1; i <= numTerms; ++i)
		{
			offset = getTermOffset(i);
			offset += getEntryLenAtOffset(offset);
			// Tracks the highest entry end. This must equal the free offset, which for an empty
			// node is sizeOf().
			if (offset > maxOffset)
				maxOffset = offset;
			terma = getTerm(indx, i);
			long postings=terma.getPostings();
			if (postings == 0)
				++numZeroPosted;
			if (postingsTest && postings > 0)
			{
					{
					try{validateList.reset(terma.data, terma.getPostings());
						validateList.validate(bits, post);
						}
					catch(InvalidDatabaseObjectException e)
					{System.out.println("Caught a problem for term "+terma);
					 System.out.println("postings list="+validateList);
					 throw e;}
					catch(ArrayIndexOutOfBoundsException e)
					{System.out.println("Caught a problem for term "+terma);
					 System.out.println("postings list="+validateList);
					 throw e;}
					catch(DbOutOfSyncException e)
					{System.out.println("Caught a problem for term "+terma);
					 System.out.println("postings list="+validateList);
					 throw e;}
					}
			}
			if (i > 1)
			{
				// Terms must be strictly increasing, so a duplicate also fails.
				if (terma.compareTo(prevTerm) <= 0)// terms out-of-order
				{
				String msg = "Terms out of order!\nterm="+terma+" prev="+prevTerm+"\n"+toString();
					terma.free();
					if (prevTerm != null) prevTerm.free();
					throw new InvalidDatabaseObjectException(msg);
				}
				// Terms are pooled; the previous one is freed once compared.
				if (prevTerm != null) prevTerm.free();
			}
			prevTerm = terma;
		}
		// At most one term may have zero postings.
		if (numZeroPosted > 1)
		{
			System.out.println(toString());
			throw new InvalidDatabaseObjectException("numZeroPosted="+numZeroPosted);
		}
		if (maxOffset != getFreeOffset())
		{
		StringBuffer sb = new StringBuffer();
			System.out.println(this);
			sb.append("in region ").
			append(getNum()).
			append(", maxOffset=").
			append(maxOffset).
			append(", getFreeOffset()=").
			append(getFreeOffset());
			if (prevTerm != null) prevTerm.free();
			throw new InvalidDatabaseObjectException(sb.toString());
		}
		if (prevTerm != null) prevTerm.free();
	}
	/**
	 * Reloads the cached numTerms, nextNode and prevNode from the block bytes, which is needed
	 * whenever the data is replaced wholesale.
	 */
	public void youHaveGotNewData()
	{
		numTerms = getNumTerms();
		nextNode = getNextNum();
		prevNode = getPrevNum();
		super.youHaveGotNewData();
	}
	public int nextNode;	// value of the next node in the list
	public int numTerms;	// number of terms in this node
	public int prevNode;	// value of the previous node in the list
	/**
	 * Receives the byte length of each vInt read, and is reused across calls.
	 */
	IntHolder vIntLen = new IntHolder();
	static final boolean MakeMain = true;
	static final boolean debug = false;
	/**
	 * -t runs an add/remove test on a fresh node. Otherwise region -r (default 0) of the named
	 * database is dumped. An unknown option exits with 16.
	 */
	public static void main(String[] args)
	{
	boolean regressionTest = false;
	int postings = 1;
	int regionNum = 0;
	int termNum = 999;
		OutputStreamWriter out = new OutputStreamWriter(System.out);
		String fileName=null;
		String usage = "usage: java IndexNode [-t]\n\t[<databaseName> -r<regionNum>]";
		for (int i=0; i < args.length; ++i)
		{
			System.out.println("\t"+args[i]);
			if (args[i].charAt(0) == '-')
				switch (args[i].length() > 1 ? args[i].charAt(1) : ' ')
				{
					case 'r':
						regionNum = Integer.parseInt(args[i].substring(2));
						break;
					case 't':
						regressionTest = true;
						break;
					default:
						System.out.println(usage);
						System.exit(16);
				}
			else
				fileName=args[i];
		}
		if (regressionTest)
		{
			IndexNode node;
			// 128-byte block: halfFull is 32, and a term needing over 42 bytes is rejected.
			node = new IndexNode(128);
			node.init(0);
			node.Dump(out);
			node.tryToAdd("dog", 1, postings++, out);
			node.tryToAdd("cat", 1, postings++, out);
			node.tryToAdd("pig", 1, postings++, out);
			node.tryToAdd("goat", 1, postings++, out);
			System.out.println("Removing 2nd term");
			node.RemoveTerm((short)2);
			node.Dump(out);
			System.out.println("Removing 3rd term");
			node.RemoveTerm((short)3);
			node.Dump(out);
			System.out.println("Removing 1st term");
			node.RemoveTerm((short)1);
			node.Dump(out);
			node.tryToAdd("pig", 1, postings++, out);
			node.tryToAdd("dog", 1, postings++, out);
			node.tryToAdd("cat", 1, postings++, out);
		}
		else
		{
			try
				{
					FreespaceFile fsf = new FreespaceFile(fileName);
					Cache cache = new Cache(new IndexNode(fsf.getBlocksize()), fsf, 1);
					IndexNode node;
					node = (IndexNode)cache.read(regionNum);
					node.dump();
				}
			catch (IOException e)
			{
				System.out.println("Unable to open file "+fileName);
				e.printStackTrace();
				return;
			}
		}
	}
	private void tryToAdd(String term, int indexID, int postings, OutputStreamWriter out)
	{ byte[] utf8Term;
		try{utf8Term = term.getBytes("UTF8");}
		catch (UnsupportedEncodingException e) {utf8Term = null;}
	int termNum = findTerm(utf8Term, indexID);
		if (termNum > 0)
			System.out.println("\"" + term + "\" found ");
		else
		{
			System.out.println("\"" + term + "\" not found; adding term \"" + term + "\"");
			try
			{
				// A negative findTerm result is the insertion point, negated back here.
				AddTerm(utf8Term, indexID, postings++, null, -termNum, false);
			}
			catch (IndexNodeFull e)
			{
				e.printStackTrace();
			}
			catch (IndexTermTooBig e)
			{
				e.printStackTrace();
			}
			Dump(out);
		}
		termNum = findTerm(utf8Term, indexID);
		if (termNum > 0)
			System.out.println("\"" + term + "\" found ");
		else
			System.out.println("\"" + term + "\" not found");
	}
}
