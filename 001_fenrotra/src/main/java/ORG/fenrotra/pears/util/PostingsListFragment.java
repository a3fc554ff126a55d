package ORG.fenrotra.pears.util;

import ORG.fenrotra.util.Util;

public class PostingsListFragment implements PoolableObject
{
	static final boolean debug = false;
	final int maxlen;                    // maximum allowable capacity for the list
	final int ORDINARY = 1;				 // normal postings list code
	
	boolean dataInBuffer = false;        // true when the data is held in the internal buffer
	boolean fChanged = false;
	boolean fDebug = false;
	byte[] buffer = null;
	int count = 0;                       // number of entries
	int largestRecordID;
	int nextEntryNum = 0;
	int smallestRecordID;
	int type = 0;
	int typelen = 1;
	int writeOffset;
	IntHolder vIntLen = new IntHolder();
	Pointer myData = new Pointer();
	Pointer ptr = null;
	PostingsEntry lastEntry = new PostingsEntry();
	PostingsEntry nextEntry = new PostingsEntry();
	
	Pool pool = null;                    // associated pool
	PoolOwner owner = null;
	String borrower = null;              // for debugging

	/*
	 * The maxlen parameter must be set with sufficient room to allow
	 * one more entry than the maximum desired entry count.  This allows
	 * for the split from hell to be performed.  Otherwise, the max should
	 * be specified at the maximum allowable segment size (used by class
	 * PostingsList).
	 */
	public PostingsListFragment(int maxlen)
	{
		this.maxlen = maxlen;
	}

	/**
	 * Adds a NIP to the PostingsListFragment.
	 *
	 * @param recordID the record ID of the new item
	 * @param data a Pointer result of a call to getNIPData(), including the flavor 
	 * @return true if the list needs splitting
	 */
	public boolean add(int recordID, Pointer data) throws DuplicateRecordIDException,
		NipDataTooBigException,	PostingsListFragmentFull
	{
		boolean needsSplitting = false;
		boolean append = false, prepend = false;
		int entryLength = EntryLength(recordID, data);
		// Never let an overly originally large NIP in here, and any overly
		// large NIPs submitted for indexing should be trimmed to a manageable
		// size prior to post-processing.  Otherwise, a PostingsListFragment
		// could get clogged with one NIP, preventing KS splitting.
		if (entryLength > maxlen) {
			System.out.println("NipDataTooBigException: maxlen="+maxlen+", entryLength="+entryLength);
			return true;
		}
		if (!dataInBuffer) {
			MoveDataToBuffer();
		}
		if (writeOffset <= entryLength) {
			throw new PostingsListFragmentFull();
		}
		if (largestRecordID == 0)
			getLargestRecordID();
		if (recordID > largestRecordID || count == 0) {
			append = true;
			largestRecordID = recordID;
			if (count == 0)
				smallestRecordID = recordID;
		}
		else
		{	// if its smaller than the smallest recordID, prepend it
			if (smallestRecordID == 0) getSmallestRecordID();
			if (recordID < smallestRecordID) {
				prepend = true;
				smallestRecordID = recordID;
			}
		}
		/*
		 * At this point, the postings entry being added to the fragment will
		 * either have to be prepended or appended, or safely inserted somewhere
		 * in the middle of the list.
		 */
		int len, o;
		if (append) {
			// -----  APPEND ENTRY TO KEY SEGMENT  -----
			len = writeOffset;
			o = len - entryLength;
		}
		else if (prepend) {
			// -----  PREPEND ENTRY TO KEY SEGMENT  -----
			len = buffer.length;
			o = len - entryLength;
			System.arraycopy(buffer, writeOffset, buffer, writeOffset-entryLength, len-writeOffset);
		}
		else {
			// -----  INSERT ENTRY TO KEY SEGMENT  -----
			PostingsEntry entry = findEntry(recordID, true);
			if (entry.getRecordID() == recordID) {
				System.out.println("\n*** Found a duplicate postings entry *** "+recordID);
				delete(recordID);
				add(recordID, data);
				return true;
			}
			o = entry.offset - entryLength;
			len = o - writeOffset + entryLength;
			System.arraycopy(buffer, writeOffset, buffer, writeOffset-entryLength, len);
		}
		writeOffset -= entryLength;
		len = Region.writeVInt(recordID, buffer, o);
		o += len;
    	if (data != null && data.length != 0) {
			len = Region.writeVInt(data.length, buffer, o);
			System.arraycopy(data.data, data.offset, buffer, o+len, data.length);
		}
   	else {  // no data
			Region.writeVInt(0, buffer, o);
		}
		++count;
		fChanged = true;
		return needsSplitting;
	}

	public void changed() { fChanged = true; }

	public Object clone() {
		try {
			return super.clone();
		}
		catch(CloneNotSupportedException e) {
			System.out.println(e);
			return null;
		}

	}

	public void debug(boolean debug) { fDebug = debug; }

	/**
	 * delete the entry for recordID from this fragment.
	 *
	 * @param recordID the MFN associated with this entry
	 * @return true if recordID was found
	 */
	boolean delete(int recordID)
	{
		if (!dataInBuffer) {
			MoveDataToBuffer();
		}
		PostingsEntry entry = findEntry(recordID, false);
		if (entry == null) return false;
		fChanged = true;
		if (--count == 0) {
			writeOffset = maxlen + 1;   // no more records, empty the buffer
			smallestRecordID = largestRecordID = 0;
			return true;
		}
		if (recordID == largestRecordID) {
			writeOffset = entry.offset + entry.length;
			largestRecordID = Region.readVInt(buffer, writeOffset, vIntLen);
		}
		else {
			// we know it's not the only record, so we don't have to guard
			// against reading off the top of the buffer
			System.arraycopy(buffer, writeOffset,
							 buffer, writeOffset+entry.length,
							 entry.offset-writeOffset);
			writeOffset += entry.length;
			if (recordID == smallestRecordID) {
				smallestRecordID = 0;
				getSmallestRecordID();  // just accept the overhead here
			}
		}
		return true;
	}

	private static final int EntryLength(int recordID, Pointer data)
	{
		return Region.sizeOfVInt(recordID) +
				(data == null ? 1 : Region.sizeOfVInt(data.length) + data.length);
	}

	private PostingsEntry findEntry(int recordID, boolean allowMismatch)
	{
		if (dataInBuffer) {
			lastEntry.reset(0, buffer, writeOffset, this);
		}
		else {
			lastEntry.reset(0, ptr.data, ptr.offset+1, this);
		}
		int i = 0;
		try {
			while (true) {
				if (lastEntry.getRecordID() <= recordID)
					break;
				if (count > 0 && ++i >= count)
					break;
				lastEntry.getNext(lastEntry);
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("Went off the end of the list!");
			System.out.println(this);
			System.out.println("We were looking for recordID "+recordID);
			
			byte[] thisBuffer;
			int o, end;
			if (!dataInBuffer) {
				System.out.println("Data still in i/o buffer");
				thisBuffer = ptr.data;
				o = ptr.offset+1;
				end = o + ptr.length-1;
			}
			else {
				System.out.println("Data resident in memory");
				thisBuffer = buffer;
				o = writeOffset;
				end = buffer.length;
			}
			System.out.println("after resetting, o="+o+", e="+end);
			System.out.println(Util.byteArrayToString(thisBuffer, o, end-o));
			throw e;
		}
		if (lastEntry.getRecordID() == recordID || allowMismatch)
			return lastEntry;
		else
			return null;
	}

	public void free()
	{
		if (ptr != null) { ptr = null; }
		if (pool != null) pool.free(this);
	}

	public String getBorrower() { return borrower; }

	public int getCount() { return count; }

	// accessor for efficiency, rather than for creating an entry per key
	public Pointer getData()
	{
		if (dataInBuffer) {
			myData.reset(buffer, writeOffset-1, maxlen+2-writeOffset);
			Region.writeVInt(type, buffer, writeOffset-1);
			return myData;
		}
		myData.reset(ptr);
		return myData;
	}

	public int getFree() { return writeOffset; }

	public int getLargestRecordID()
	{
		if (largestRecordID == 0) {
			if (count == 0) return 0;  // no mfn possible
			byte[] thisBuffer;
			int o;
			if (!dataInBuffer) {
				thisBuffer = ptr.data;
				o = ptr.offset+1;
			}
			else {
				thisBuffer = buffer;
				o = writeOffset;
			}
			try {
				largestRecordID = Region.readVInt(thisBuffer, o, vIntLen);
			}
			catch (ArrayIndexOutOfBoundsException e) {
				System.out.println("Went off the end of the list!");
				System.out.println(this);
				byte[] thisBuffer2;
				int o2, e2;
				if (!dataInBuffer) {
					System.out.println("Data still in i/o buffer");
					thisBuffer2 = ptr.data;
					o2 = ptr.offset+1;
					e2 = o2 + ptr.length-1;
				}
				else {
					System.out.println("Data resident in memory");
					thisBuffer2 = buffer;
					o2 = writeOffset;
					e2 = buffer.length;
				}
				System.out.println("after resetting, o="+o2+", e="+e2);
				System.out.println(Util.byteArrayToString(thisBuffer2, o2, e2-o2));
				throw e;
			}
		}
		return largestRecordID;
	}

	public int getLength() 
	{
		return dataInBuffer ? maxlen+2-writeOffset : ptr.length; 
	}


	public PostingsEntry getNextEntry()
	{
		if (nextEntryNum >= count) return null;
		if (nextEntryNum == 0) {
			if (dataInBuffer) {
				nextEntry.reset(0, buffer, writeOffset, this);
			}
			else {
				nextEntry.reset(0, ptr.data, ptr.offset+1, this);
			}
		}
		lastEntry.reset(nextEntry);
		if (lastEntry.entryNum + 1 < count) {
			lastEntry.getNext(nextEntry);
			nextEntryNum = nextEntry.entryNum;
		}
		else {
			nextEntryNum = Integer.MAX_VALUE;
		}
		return lastEntry;
	}

	public PostingsEntry getNextEntry(int recordID)
	{
		if (nextEntryNum == 0) {
			if (dataInBuffer) {
				nextEntry.reset(0, buffer, writeOffset, this);
			}
			else {
				nextEntry.reset(0, ptr.data, ptr.offset+1, this);
			}
			while (nextEntry.entryNum + 1 < count && nextEntry.getRecordID() > recordID) {
				nextEntry.getNext(nextEntry);
			}
		}
		else {
			if (lastEntry.getRecordID() <= recordID) {
				reset();  // reset and try again
				return getNextEntry(recordID);
			}
			while (nextEntry.entryNum + 1 < count && nextEntry.getRecordID() > recordID) {
				nextEntry.getNext(nextEntry);
			}
		}
		lastEntry.reset(nextEntry);
		if (lastEntry.entryNum + 1 < count) {
			lastEntry.getNext(nextEntry);
			nextEntryNum = nextEntry.entryNum;
		}
		else {
			nextEntryNum = Integer.MAX_VALUE;
		}
		return lastEntry;
	}

	public PoolOwner getOwner() { return owner; }

	public int getSmallestRecordID()
	{
		if (smallestRecordID == 0) {
			int o, e;
			byte[] thisBuffer;
			if (!dataInBuffer) {
				thisBuffer = ptr.data;
				o = ptr.offset+1;
				e = o + ptr.length-1;
			}
			else {
				thisBuffer = buffer;
				o = writeOffset;
				e = buffer.length;
			}
			try {
				while (o < e) {
					smallestRecordID = Region.readVInt(thisBuffer, o, vIntLen);
					o += vIntLen.intVal;
					int flavorLen = Region.readVInt(thisBuffer, o, vIntLen);
					o += vIntLen.intVal + flavorLen;
				}
			}
			catch (ArrayIndexOutOfBoundsException ex) {
				System.out.println("Went off the end of the list!");
				System.out.println(this);
				System.out.println("before resetting, o="+o+", e="+e);
				byte[] thisBuffer2;
				int o2, e2;
				if (!dataInBuffer) {
					System.out.println("Data still in i/o buffer");
					thisBuffer2 = ptr.data;
					o2 = ptr.offset+1;
					e2 = o2 + ptr.length-1;
				}
				else {
					System.out.println("Data resident in memory");
					thisBuffer2 = buffer;
					o2 = writeOffset;
					e2 = buffer.length;
				}
				System.out.println("after resetting, o="+o2+", e="+e2);
				System.out.println(Util.byteArrayToString(thisBuffer2, o2, e2-o2));
				throw ex;
			}
		}
		return smallestRecordID;
	}

	public boolean isChanged() { return fChanged; }

	public void makeEditable()
	{
		if (!dataInBuffer) MoveDataToBuffer();
	}

	private void MoveDataToBuffer()
	{
		if (buffer == null)   buffer = new byte[maxlen+1];
		writeOffset = maxlen+1 - (ptr.length-typelen);
		try {
			System.arraycopy(ptr.data, ptr.offset+typelen, buffer, writeOffset, ptr.length-typelen);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("ptr.offset="+ptr.offset+
							   ", ptr.length="+ptr.length+", writeOffset="+writeOffset);
			throw e;
		}
		dataInBuffer = true;
		ptr = null;
	}

	public void reset()
	{
		smallestRecordID = largestRecordID = nextEntryNum = 0;
	}

	private void reset(int type)
	{
		if (buffer == null) buffer = new byte[maxlen+1];
		count = 0;
		if (ptr != null) {
			System.out.println("left a lingering ptr in PostingsListFragment");
		}
		ptr = null;
		this.type = type;
		typelen = Region.sizeOfVInt(type);
		writeOffset = maxlen + 1;
		smallestRecordID = largestRecordID = 0;
		dataInBuffer = true;
		nextEntryNum = 0;
		fChanged = false;
	}

	private void reset(Pointer data, int count, int type)
	{
		this.count = count;
		if (ptr != null) {
			System.out.println("left a lingering ptr in PostingsListFragment");
		}
		this.ptr = data;
		this.type = type;
		typelen = 1;                                    // used for Splits only
		smallestRecordID = largestRecordID = 0;
		MoveDataToBuffer();
		nextEntryNum = 0;
		fChanged = false;
	}

	public void reset(int recordID, Pointer data) throws NipDataTooBigException
	{
		count = 0;
		if (ptr != null) {
			System.out.println("left a lingering ptr in PostingsListFragment");
		}
		ptr = null;
		type = ORDINARY;
		typelen = 1; // doesn't matter, but this prevents complaint on reset
		dataInBuffer = true;
		if (buffer == null) buffer = new byte[maxlen+1];
		writeOffset = maxlen + 1;
		smallestRecordID = largestRecordID = 0;
		try { add(recordID, data); }
		catch (PostingsListFragmentFull e) { Thread.currentThread().dumpStack(); }
		  // above should never happen since we know how big the fragment is
		  catch (DuplicateRecordIDException e) { Thread.currentThread().dumpStack(); }
		nextEntryNum = 0;
		fChanged = true;
	}

	public void reset(Pointer data, int count)
	{
		this.count = count;
		if (ptr != null) {
			System.out.println("left a lingering ptr in PostingsListFragment");
		}
		this.ptr = data;
		type = Region.readVInt(ptr.data, ptr.offset, vIntLen);
		typelen = vIntLen.intVal;
		smallestRecordID = largestRecordID = 0;
		dataInBuffer = false;
		nextEntryNum = 0;
		fChanged = false;
	}

	public void setBorrower(String borrower)
	{
		this.borrower = borrower;
	}

	public void setNextEntryNum(int n)
	{
		if (n < 1) {
			nextEntryNum = n;
			return;
		}
		if (dataInBuffer) {
			nextEntry.reset(0, buffer, writeOffset, this);
		}
		else {
			nextEntry.reset(0, ptr.data, ptr.offset+1, this);
		}
		nextEntryNum = 0;
		while (nextEntryNum < n) {
			nextEntry.getNext(nextEntry);
			nextEntryNum++;
		}
	}

	public void setOwner(PoolOwner owner) { this.owner = owner; }

	public void setPool(Pool pool) { this.pool = pool; }

	/**
	 * split the PostingsListFragment, returning an unused PostingsListFragment
	 * drawn from the Pool containing half this one's entries.
	 *
	 * @param freeonly if true will not copy any entries, just hand back an empty PostingsListFragment
	 * @return a PostingsListFragment containing half this one's entries.
	 */
	public PostingsListFragment Split(boolean freeonly)
	{
		PostingsListFragment plf = (PostingsListFragment)pool.retrieve();
		if (freeonly) {
			plf.reset(type);
			return plf;
		}
		int count = 0;
		int midpoint = (maxlen-writeOffset)/2;
		nextEntryNum = 0;  // so that getNextEntry will reset() it's internals
		PostingsEntry entry = getNextEntry();
		while (entry != null && entry.offset < midpoint) {
			entry = getNextEntry();
			++count;
		}
		if (entry == null) {
			System.out.println("\nError performing split!");
			System.out.println("midpoint="+midpoint);
			System.out.println(this);
			System.out.println(Util.byteArrayToString(buffer));
		}
		Pointer data = new Pointer();
		data.reset(entry.data, writeOffset-1, entry.offset-writeOffset+1);
		// next better be 100% sure of this data, since PostingsListFragment will
		// eventually overwrite it with the actual type (might be different than
		// the one that was passed in)
		plf.reset(data, count, type);
		fChanged = true;
		plf.fChanged = true;    // just in case
		writeOffset = entry.offset;
		this.count -= count;
		largestRecordID = entry.getRecordID();
		return plf;
	}

	public String toString()
	{
		StringBuffer b = new StringBuffer();
		b.append("PostingsListFragment with ").append(count).append(" entries held ");
		if (dataInBuffer) {
			b.append("locally");
		}
		else {
			b.append("externally");
		}
		b.append(": largest=").append(largestRecordID).append(", smallest=")
		 .append(smallestRecordID);
		b.append(", writeOffset=").append(writeOffset);
		b.append(", nextEntryNum=").append(nextEntryNum);
		if (!borrower.equals("Pool not paranoid"))
			b.append("\nborrower=\n").append(borrower);
		return b.toString();   
	}

	/**
	 * validate the PostingsListFragment, returning normally if it is valid.
	 *
	 * @throws InvalidDatabaseObjectException if it is not valid
	 */
	public void validate() throws InvalidDatabaseObjectException
	{
		PostingsEntry entry;
		int oldRecordID = 0;
		nextEntryNum = 0;
		while ((entry = getNextEntry()) != null) {
			int recordID = entry.getRecordID();
			if (oldRecordID != 0 && oldRecordID <= recordID)
				throw new InvalidDatabaseObjectException(
								  "Records out of order in fragment\n"+toString());
			oldRecordID = recordID;
		}
	}
}
