package ORG.fenrotra.pears.util;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Stack;

/**
 * Stores variable-length fragments packed end to end inside fixed-size regions of a FreespaceFile.
 * idir maps each fragment ID to its region number, and region 0 means the ID has no fragment.
 */
public class FragmentFile {
	static final boolean MakeMain = true;
	static final boolean debug = false;
	public static final short REGION = 37;
	public static final boolean OKAYTOTRUNCATE = true;
	public static final boolean DONOTTRUNCATE = false;
	private Cache cache;
	FreespaceFile fsf;
	IdirFile idir;
	int blocksize;
	int numFrags;
	int numFragRegions;
	/**
	 * Freed IDs kept in memory for reuse. commit does not write them out.
	 */
	Stack reusableIDs = new Stack();
	/** Create a new FragmentFile using the default cache size (100)
	 *  @param fsf freespace file to use for fragment storage
	 */
	public FragmentFile(FreespaceFile fsf) throws IOException {
		this(fsf, 100);
	}
	/** Read in the Freespace file, and initialize the fragment file objects.
	 *  No actual fragments are read or written here.
	 *  @param fsf freespace file to use for fragment storage
	 */
	public FragmentFile(FreespaceFile fsf, int cacheSize) throws IOException {
		this.fsf = fsf;
		blocksize = fsf.getBlocksize();
		cache = new Cache(new Buffer(blocksize), fsf, cacheSize);
		// The counters persist under the "FragmentFile" keys and start at 0 for a new file.
		numFrags = fsf.getInt("FragmentFile", "numFrags", 0);
		numFragRegions = fsf.getInt("FragmentFile", "numFragRegions", 0);
		// the idir cache gets 80% of the fragment cache size, but at least 2
		int idirCacheSize = (cacheSize * 8) / 10;
		// Only a result of exactly 1 is raised. For example, cacheSize 2 gives 16/10 = 1, which
		// becomes 2, and cacheSize 100 gives 80.
		if(idirCacheSize == 1)
			idirCacheSize = 2;
		idir = new IdirFile(fsf, idirCacheSize);
	}
	/** Add a new fragment to the file on disk, returning a Pointer to the
	 *  stored fragment.
	 *  @param fragment the new fragment to add, a Pointer to unshared bytes
	 */
	public Pointer addFragment(Pointer fragment, boolean okayToTruncate)
			throws IOException {
		return addFragment(fragment, -1, okayToTruncate);
	}
	/** Add a new fragment to the file on disk, assigning it the given ID.
	 *  @param fragment the new fragment to add, a Pointer to unshared bytes
	 *  @param fragmentID the ID to assign the new fragment to
	 */
	public Pointer addFragment(Pointer fragment, int fragmentID,
			boolean okayToTruncate) throws IOException {
		// The space needed includes the fragment header.
		int len = fragment.length + FragmentHeader.sizeOf();
		Buffer buffer = cache.findFreeRegion(len);
		if(!okayToTruncate && buffer.getFreebytes() < len) {
			System.out.println("Can't seem to find a buffer with " + len
					+ " bytes free.  Got region " + buffer.getNum()
					+ " with " + buffer.getFreebytes() + " instead");
			Thread.currentThread().dumpStack();
			buffer.WriteUnlock();
			cache.free(buffer);
			return null;
		}
		if(fragmentID == -1)
			fragmentID = getNewFragmentID();
		// Type 0 marks a region not yet used for fragments, so it is counted and stamped as
		// REGION.
		if(buffer.getType() == 0) {
			++numFragRegions;
			buffer.setType(REGION);
		}
		Pointer ptr = addFragmentToBuffer(fragmentID, fragment, buffer,
				okayToTruncate);
		// The idir points the ID at this region only after the bytes have been placed.
		idir.setRecordRegion(fragmentID, buffer.getNum());
		return ptr;
	}
	/** Add a new fragment to a given buffer, assigning it the given ID.
	 *  @param fragmentID the ID to assign the new fragment to
	 *  @param fragment the new fragment to add, a Pointer to unshared bytes
	 *  @param buffer the buffer in which to add the new fragment
	 *  @throws IOException
	 */
	public Pointer addFragmentToBuffer(int fragmentID, Pointer fragment,
			Buffer buffer, boolean okayToTruncate) throws IOException {
		int amount = fragment.length;
		int totlen = amount + FragmentHeader.sizeOf();
		int freebytes = buffer.getFreebytes();
		// The new fragment is appended at the region's current free offset, after all existing
		// fragments.
		Pointer ptr = buffer.getPointer(buffer, buffer.getFreeOffset());
		// Truncation fills every remaining free byte, and only freebytes minus the header size of
		// data is copied. The next field is then left unset here, so a continuation must be
		// recorded by the caller.
		if(freebytes < totlen) {
			totlen = freebytes;
			amount = freebytes - FragmentHeader.sizeOf();
			if(!okayToTruncate) {
				System.out.println("Truncated fragment " + fragmentID);
				Thread.currentThread().dumpStack();
			}
		} else {
			// the whole fragment fits, so it has no continuation
			FragmentHeader.setNext(0, ptr);
		}
		ptr.length = totlen; // set full length of the allocation
		// The length is stored as a short, so header plus data must stay below 32768 bytes.
		FragmentHeader.setFragLen((short)(totlen), ptr);
		FragmentHeader.setFragID(fragmentID, ptr);
		System.arraycopy(fragment.data, fragment.offset, ptr.data, ptr.offset
				+ FragmentHeader.sizeOf(), amount);
		buffer.setFreebytes((short)(freebytes - totlen));
		++numFrags;
		return ptr;
	}
	public void cacheStatus(){
		cache.cacheStatus();
	}
	/** Commit this fragment file object to disk */
	public void commit() throws IOException {
		fsf.put("FragmentFile", "numFrags", numFrags);
		fsf.put("FragmentFile", "numFragRegions", numFragRegions);
		cache.commit();
		idir.commit();
	}
	/** Find the fragment with the specified ID in a given buffer object.
	 *  @param fragmentID the ID of the fragment to find
	 *  @param buffer the buffer in which to find the fragment
	 */
	public static Pointer findFragmentInBuffer(int fragmentID, Buffer buffer) {
		// Fragments lie contiguously from Region.sizeOf() up to blocksize minus freebytes, so this
		// is a linear walk by each fragment's stored length.
		int lastOffset = buffer.blocksize - buffer.getFreebytes();
		int offset = Region.sizeOf();
		Pointer ptr = buffer.getPointer(Region.sizeOf());
		while(true) {
			if(fragmentID == FragmentHeader.getFragID(ptr))
				break;
			int fraglen = FragmentHeader.getFragLen(ptr);
			// A length smaller than a header means the region is corrupt. Stopping here also
			// prevents an endless loop on a zero length.
			if(fraglen < FragmentHeader.sizeOf()) {
				System.out.println("Off pointing into west nowhere: " + buffer
						+ ", " + ptr + ", " + FragmentHeader.toString(ptr));
				return null;
			}
			offset += fraglen;
			if(offset >= lastOffset) {
				return null;
			}
			ptr.offset = offset;
		}
		// The returned Pointer spans the header plus the data.
		ptr.length = FragmentHeader.getFragLen(ptr);
		return ptr;
	}
	/** Retrieve the buffer number in which a given fragment now resides */
	public int findFragmentRegion(int fragmentID) throws IOException {
		return idir.getRecordRegion(fragmentID);
	}
	public void free(Buffer b) throws IOException {
		cache.free(b);
	}
	/** Free the given fragment ID so that it can be reused.
	 *  @param fragmentID fragment ID to free
	 */
	public void freeFragmentID(int fragmentID) throws IOException {
		// The idir entry is cleared before the ID becomes available for reuse.
		idir.setRecordRegion(fragmentID, 0);
		synchronized(reusableIDs) {
			reusableIDs.push(new Integer(fragmentID));
		}
	}
	/** Retrieve the buffer object in which a given fragment now resides
	 * @throws NoSuchRecordException */
	public Buffer getBuffer(int fragmentID, boolean lockIt) throws IOException, NoSuchRecordException {
		int region = idir.getRecordRegion(fragmentID);
		if(region == 0) {
			throw new NoSuchRecordException("fragment " + fragmentID
					+ " not found in idir");
		}
		Buffer buffer;
		try {
			if(lockIt)
				buffer = (Buffer)cache.readAndLock(region);
			else
				buffer = (Buffer)cache.read(region);
		} catch(IOException e) {
			System.out.println("IOException reading region " + region
					+ " for fragment " + fragmentID);
			throw e;
		}
		// Callers must handle a null result when the region read is not a fragment region.
		if(buffer.getType() != REGION) {
			System.out.println("Looking for fragmentID=" + fragmentID
					+ " read region " + region + " got " + buffer);
			buffer.dump();
			Thread.currentThread().dumpStack();
			return null;
		}
		return buffer;
	}
	/** Retrieve the largest fragment ID currently in use */
	public int getLargestFragmentID() {
		return idir.getLargestRecordID();
	}
	/** See if there are any freed fragment IDs waiting to be reused;
	 *  if not, allocate a new one
	 */
	public int getNewFragmentID() throws IOException {
		synchronized(reusableIDs) {
			if(!reusableIDs.empty())
				return ((Integer)reusableIDs.pop()).intValue();
		}
		return idir.getNewRecordID();
	}
	public void pointFragmentIDAtRegion(int fragmentID, int regionNum)
			throws IOException {
		idir.setRecordRegion(fragmentID, regionNum);
	}
	public Buffer readAndLock(int regionNum) throws IOException {
		return (Buffer)cache.readAndLock(regionNum);
	}

	public Buffer readAndLock(Integer regionNum) throws IOException {
		return (Buffer)cache.readAndLock(regionNum);
	}
	/** Read a fragment from disk, using its fragment ID.
	 *  @param fragmentID ID of the fragment to retrieve
	 * @throws NoSuchRecordException
	 */
	public Pointer readFragment(int fragmentID, boolean lockIt) throws IOException, NoSuchRecordException {
		Buffer buffer = getBuffer(fragmentID, lockIt);
		if(buffer == null)
			return null;
		Pointer ret = findFragmentInBuffer(fragmentID, buffer);
		cache.free(buffer);
		return ret;
	}
	/** Remove a fragment with the specified ID from its current buffer.
	 *  @param fragmentID the ID of the fragment to remove
	 * @throws NoSuchRecordException
	 */
	public void removeFragment(int fragmentID) throws IOException, NoSuchRecordException {
		Buffer buf = removeButDontWriteFragment(fragmentID, true);
		// The buffer was locked by the removal above and is written back here.
		cache.write(buf);
	}
	/** Remove a fragment with the specified ID from its current buffer and
	 *  return the buffer, but don't write it to disk yet.
	 *  @param fragmentID the ID of the fragment to remove
	 * @throws NoSuchRecordException
	 */
	public Buffer removeButDontWriteFragment(int fragmentID, boolean lockIt) throws IOException, NoSuchRecordException {
		Buffer buffer = getBuffer(fragmentID, lockIt);
		Pointer frag = findFragmentInBuffer(fragmentID, buffer);
		if(frag == null)
			return null;
		removeFragmentFromBuffer(frag, buffer);
		return buffer;
	}
	/** Remove a fragment with the specified ID from a buffer.
	 *  @param fragID the ID of the fragment to remove
	 *  @param buffer the buffer from which to remove the fragment.
	 */
	public void removeFragmentFromBuffer(int fragID, Buffer buffer) {
		Pointer frag = findFragmentInBuffer(fragID, buffer);
		if(frag != null)
			removeFragmentFromBuffer(frag, buffer);
	}
	/** Remove the given fragment from a buffer.
	 *  @param frag Pointer to the fragment to remove
	 *  @param buffer the buffer from which to remove the fragment.
	 */
	public void removeFragmentFromBuffer(Pointer frag, Buffer buffer) {
		int freeOffset = buffer.getFreeOffset();
		int fraglen = frag.length;
		int fragOffset = frag.offset;
		// This compacts the region by sliding every later byte down over the removed fragment.
		// When the fragment is the last one, nothing needs to move.
		if(fragOffset + fraglen < freeOffset) {
			int nextOffset = fragOffset + fraglen;
			System.arraycopy(frag.data, nextOffset, frag.data,
					fragOffset, buffer.blocksize - nextOffset);
		}
		buffer.incrementFreebytes(fraglen);
		// The freed bytes now sit at the end. For example, with freeOffset 900 and fraglen 100,
		// the free area starts at 800 and gets a cleared header recording the remaining free
		// space.
		frag.offset = freeOffset - fraglen;
		FragmentHeader.clear((short)(buffer.getFreebytes() - FragmentHeader
				.sizeOf()), frag);
		frag.free();
		--numFrags;
	}
	/** Replace the fragment with the given fragment ID with new data
	 *  @param fragmentID ID of the fragment to replace
	 *  @param data contents of the new fragment
	 * @throws NoSuchRecordException
	 */
	public Pointer replaceFragment(int fragmentID, Pointer data) throws IOException, NoSuchRecordException {
		Buffer buffer = getBuffer(fragmentID, true);
		if(buffer == null)
			return null;
		return replaceFragmentInBuffer(fragmentID, data, buffer);
	}
	public Pointer replaceFragmentInBuffer(int fragmentID, Pointer data,
			Buffer buffer) throws IOException {
		Pointer oldFrag = findFragmentInBuffer(fragmentID, buffer);
		int usableLength = oldFrag.length - FragmentHeader.sizeOf();
		// When this fragment is the only one in the region (region header + fragment + free bytes
		// = blocksize), it is resized in place by moving the length into or out of freebytes.
		if((oldFrag.length + Region.sizeOf() + buffer.getFreebytes())
				== blocksize && usableLength != data.length) {
			buffer.incrementFreebytes(usableLength - data.length);
			FragmentHeader.setFragLen(data.length + FragmentHeader.sizeOf(),
					oldFrag);
			oldFrag.length = data.length + FragmentHeader.sizeOf();
		}
		// When the data length matches, the data is overwritten in place and the header and
		// position are kept.
		if((oldFrag.length - FragmentHeader.sizeOf()) == data.length) {
			System.arraycopy(data.data, data.offset, oldFrag.data,
					oldFrag.offset + FragmentHeader.sizeOf(), data.length);
			return oldFrag;
		}
		// The type is saved because remove and re-add would otherwise lose it.
		int type = FragmentHeader.getType(oldFrag);
		removeFragmentFromBuffer(oldFrag, buffer);
		// After the removal, the new copy is appended at the region's end with truncation
		// disallowed.
		Pointer newFragment = addFragmentToBuffer(fragmentID, data, buffer,
				false);
		FragmentHeader.setType(type, newFragment);
		return newFragment;
	}
	public void resync() throws IOException {
		// The counters are reloaded from fsf. A missing key yields -1 here, not 0.
		numFrags = fsf.getInt("FragmentFile", "numFrags", -1);
		numFragRegions = fsf.getInt("FragmentFile", "numFragRegions", -1);
		cache.resync();
		idir.resync();
	}
	public void setStopWaiting(boolean val){
		cache.stopWaiting = val;
	}
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(numFrags).append(" Data Fragments have been written.\n");
		sb.append(numFragRegions).append(" Data Fragment regions are in use.\n");
		sb.append("Data Fragment cache behavior:\n").append(cache);
		sb.append(idir);
		return sb.toString();
	}
	/** Verify that the data in the file is all consistent with itself */
	public void validate(BitSet bits) throws InvalidDatabaseObjectException,
			IOException {
		int blockSize = fsf.bdfile.getBlockSize();
		byte buffer[] = new byte[blockSize];
		// Regions are bucketed by freebytes/1024, and the extra slots cover freebytes equal to the
		// block size. For example, blockSize 4096 gives 6 slots, and 4096 free bytes lands in slot
		// 4.
		int counts[] = new int[(blockSize / 1024) + 2];
		int exactlyZero = 0;
		int fragType;
		int numRecords = 0;
		int numRegions = fsf.bdfile.getNumRegions();
		// indexed by fragment type: 1 = record, 2 = postings, 3 = postings list map
		int types[] = new int[4];
		long lens[] = new long[4];
		Pointer p = new Pointer();
		String errmsg = null;
		for(int i = 0; i < numRegions; i++) {
			fsf.bdfile.read(i, buffer, false);
			fsf.validate(buffer);
			int type = Region.getType(buffer);
			int freebytes = Region.getFreebytes(buffer);
			// Only region types above 34 enter the freespace distribution.
			if(type > 34) {
				if(freebytes == 0)
					++exactlyZero;
				counts[freebytes / 1024]++;
			}
			if(type == REGION) {
				p.reset(buffer, Region.sizeOf());
				int lastOffset = blockSize - freebytes;
				while(true) {
					if(p.offset >= lastOffset)
						break;
					fragType = FragmentHeader.getType(p);
					if(fragType == HedrFile.HEDR_FRAGMENT && FragmentHeader.getIsFirst(p))
						++numRecords;
					types[fragType]++;
					int region = findFragmentRegion(FragmentHeader.getFragID(p));
					// Every mismatch is printed, but only the last message is kept. It is thrown
					// once the whole report has been printed.
					if(region != i) {
						errmsg = "Found fragment "
								+ FragmentHeader.getFragID(p) + " in region "
								+ i + ", but the idir thinks it should be in "
								+ region;
						System.out.println(errmsg);
					}
					int fragLen = FragmentHeader.getFragLen(p);
					lens[FragmentHeader.getType(p)] += fragLen;
					if(fragLen < FragmentHeader.sizeOf()) {
						System.out.println("Pointing at garbage at offset "
								+ p.offset + " in region " + i);
						break;
					}
					p.offset += fragLen;
					if(p.offset > blockSize) {
						System.out.println("Pointing at garbage at offset "
								+ (p.offset - fragLen) + " in region " + i);
						break;
					}
				}
			}
		}
		System.out.println("There are " + types[1]
				+ " record fragments using " + lens[1]
				+ " bytes and " + numRecords + " records, "
				+ types[2] + " postings fragments using "
				+ lens[2] + " bytes and "
				+ types[3]
				+ " postings list map fragments using "
				+ lens[3] + " bytes");
		System.out.println("Freespace distribution is:");
		System.out.print("0 bytes-" + exactlyZero + "  ");
		System.out.print("<1k-" + (counts[0] - exactlyZero) + "  ");
		int i;
		// Slots 1 up to counts.length - 3 print as "ik". The slot after them prints as ">ik".
		for(i = 1; i < (counts.length - 2); i++)
			if(counts[i] > 0)
				System.out.print(i + "k-" + counts[i] + "  ");
		if(counts[i] > 0)
			System.out.print(">" + i + "k-" + counts[i] + "  ");
		if(errmsg != null)
			throw new InvalidDatabaseObjectException(errmsg);
	}
	public boolean verifyNumLocked(int num){
		return cache.verifyNumLocked(num);
	}
	public void write(Buffer buf) throws IOException {
		// A region left empty no longer counts as a fragment region.
		if(buf.isEmpty())
			--numFragRegions;
		cache.write(buf);
	}
	/**
	 * Self-test with 128-byte blocks. It writes records 1 to 1999 with truncation allowed, under
	 * IDs 1 to 1999, commits, reopens the file and checks each record read back.
	 */
	static public void main(String args[]) {
		boolean newFile = false;
		int complete = 0;
		int partial = 0;
		int partialLen = 128 - Region.sizeOf() - FragmentHeader.sizeOf();
		Pointer recptr = new Pointer();
		String filename = "frag.db";
		FreespaceFile fsf;
		FragmentFile frag;
		StringBuffer str = new StringBuffer();
		File f = new File(filename);
		try {
			if(f.exists())
				fsf = new FreespaceFile(filename);
			else {
				newFile = true;
				fsf = new FreespaceFile(filename, "rw");
				fsf.Init(128, 0);
			}
			frag = new FragmentFile(fsf);
		} catch(IOException e) {
			System.out.println("Unable to open file " + filename);
			e.printStackTrace();
			return;
		}
		try {
			if(newFile) {
				System.out.println("\nBuilding Database");
				System.out.println(fsf);
				System.out.println(frag);
				Pointer ptr;
				// ID 0 is taken first, as in a database where it holds the description, so
				// record i gets ID i.
				frag.getNewFragmentID();
				for(int i = 1; i < 2000; i++) {
					str.setLength(0);
					str.append("Record ").append(i);
					for(int j = 0; j < (i % 14); j++)
						str.append(" field ").append(j);
					String recstr = str.toString();
					byte recbuf[] = recstr.getBytes("UTF8");
					recptr.reset(recbuf);
					ptr = frag.addFragment(recptr, OKAYTOTRUNCATE);
					if((FragmentHeader.getFragLen(ptr) - FragmentHeader
							.sizeOf()) == recbuf.length)
						++complete;
					else
						++partial;
					// the region stays locked until it is written
					frag.write(ptr.buffer);
					ptr.free();
				}
				System.out.println(complete + " complete records written and "
						+ partial + " partial records written");
				frag.commit();
				fsf.close(0);
				System.out.println(fsf);
				System.out.println(frag);
				fsf = new FreespaceFile(filename);
				frag = new FragmentFile(fsf);
			}
			complete = 0;
			partial = 0;
			System.out.println("\nValidating database");
			System.out.println(fsf);
			System.out.println(frag);
			for(int i = 1; i < 2000; i++) {
				Pointer ptr = frag.readFragment(i, false);
				if(ptr == null)
					break;
				if(FragmentHeader.getNext(ptr) == 0)
					++complete;
				else
					++partial;
				String rec = new String(ptr.data, ptr.offset
						+ FragmentHeader.sizeOf(), ptr.length
						- FragmentHeader.sizeOf(), "UTF8");
				str.setLength(0);
				str.append("Record ").append(i);
				for(int j = 0; j < (i % 14); j++)
					str.append(" field ").append(j);
				// A truncated record holds only a prefix of the expected text, so a prefix match
				// is accepted.
				if(!str.toString().startsWith(rec)) {
					System.out.println("** Error! **");
					System.out.println("Record " + i + " should have contained '"
							+ str + "' but contained '" + rec + "' instead");
					return;
				}
				ptr.free();
			}
			System.out.println(complete + " complete records read and "
					+ partial + " partial records read");
			frag.commit();
			fsf.close(0);
			System.out.println(fsf);
			System.out.println(frag);
		} catch(NoSuchRecordException e){
			e.printStackTrace();
		} catch(IOException e) {
			System.out.println("Unable to read file " + filename);
			e.printStackTrace();
		}
	}
}
