package ORG.fenrotra.pears.util;

import ORG.fenrotra.util.Util;

import java.util.Hashtable;

/**
 * <p>A storage and access class for a block of contiguous bytes of data</p>
 *
 */

public class Buffer extends Region implements BufferableObject, PoolOwner {

	/**
	 * These flags are constant false. That is why getLockHolders() and setOwner() return fixed
	 * notes instead of tracked lock holders or stacks.
	 */
	static final boolean debugData = false;
	static final boolean debugRead = false;
	/**
	 * Shared by every Buffer. It is created on the first getPointer() call and dropped by
	 * emptyPointerPool(), after which the next getPointer() builds a new one.
	 */
	static Pool pointers = null;
	public static final boolean paranoid = false;
	BufferableObject next = null;
	BufferableObject prev = null;
	boolean mustWriteBuffer = false;
	byte[] data = null;
	Hashtable lockTable = null;
	int blocksize = 0;
	int intRegionNum = -1;
	int numWriteLocks = 0;
	int numDataLocks = 0;
	int numKeepLocks = 0;
	int numReadLocks = 0;
	int numReadLocksIntent = 0;
	int numWriteLocksIntent = 0;
	/**
	 * Boxed copy of intRegionNum. setNum() and youHaveGotNewData() replace it with a new object
	 * each time.
	 */
	Integer integerRegionNum = new Integer(-1);
	Integer journalRegionNum = new Integer(-1);
	Thread owner = null;
	/**
	 * Cached copy of the free count held in data. setFreebytes() writes both, and
	 * youHaveGotNewData() reloads this field from data.
	 */
	short freebytes;
	short type;
	String stack = null;

	/**
	 * Instantiates a new Buffer object.
	 * This calls quits quickly and generally should be followed by a
	 *   call to "setBufferSize(), which will do the rest of the work.
	 *
	 */

	public Buffer() {

	}

	/**
	 * Instantiates a new Buffer object.
	 *
	 * @param blocksize size of data buffer
	 */

	public Buffer(int blocksize) {

		this.blocksize = blocksize;
		data = new byte[blocksize];
		// Stamps region -1 into the new block so it matches the intRegionNum default.
		setNum(-1, data);

	}

	/**
	 * Puts a Buffer object back into a reasonable state for subsequent re-use.
	 *
	 */

	public final void clean() {
		// Only lock counts and owner are reset. numKeepLocks, mustWriteBuffer, stale and the data
		// bytes carry over into reuse.
		numWriteLocks = 0;
		numDataLocks = 0;
		numWriteLocksIntent = 0;
		numReadLocksIntent = 0;
		numReadLocks = 0;
		owner = null;
	}

	/**
	 * Clones Buffer object, copying the data bytes when a block size is set.
	 *
	 */

	public BufferableObject cloneBuffer() {
		Buffer b;
		// blocksize 0 means the default constructor was used and no array exists yet, so there is
		// nothing to copy and the clone has no data.
		if (blocksize > 0) {
			b = new Buffer(blocksize);
			System.arraycopy(this.data, 0, b.data, 0, this.blocksize);
		} else {
			b = new Buffer();
		}
		// Reloads the cached num, freebytes and type from the copied bytes and copies keep and
		// mustWrite. The clone's read, write, intent and data lock counts start at zero.
		b.initNewClone(this);
		return b;
	}

	/**
	 * Takes a data lock on the buffer.
	 *
	 * @param pobj object requesting the lock
	 *
	 */

	public void DataLock(PoolableObject pobj) {
		numDataLocks++;
	}

	/**
	 * Releases a data lock on the buffer.
	 *
	 * @param pobj object releasing the lock
	 *
	 */

	public void DataUnlock(PoolableObject pobj) {
		numDataLocks--;
		// An unmatched release is logged with a stack trace and clamped to 0 rather than thrown.
		if (numDataLocks < 0) {
			System.out.println("** Error! numDataLock just went negative ** " +
					this);
			Thread.currentThread().dumpStack();
			numDataLocks = 0;
		}

	}

	/**
	 * Drains the pointer pool.
	 *
	 */

	public static void emptyPointerPool() {
		if (pointers != null) {
			pointers.close();
			pointers = null;
		}
	}

	/**
	 * inits a new cloned buffer
	 *
	 */

	public void initNewClone(Buffer old) {
		mustWriteBuffer = old.mustWriteBuffer;
		numKeepLocks = old.numKeepLocks;
		youHaveGotNewData();
		stale = false;
	}

	/**
	 * Dumps this buffer.
	 *
	 */

	public void dump() {
		System.out.println(toString());
		System.out.println(Util.byteArrayToString(data));
	}

	/**
	 * Gets the byte array used for data storage
	 *
	 * @return byte array used for data storage
	 *
	 */

	public final byte[] getData() {
		return data;
	}

	/**
	 * Gets the total number of bytes that are free in the buffer.
	 *
	 * @return total number of bytes that are free in the buffer
	 *
	 */

	public final short getFreebytes() {
		return freebytes;
	}

	/**
	 * Convenience method returns offset of first free byte in region.
	 *
	 *@return offset of first free byte in region
	 *
	 */

	public int getFreeOffset() {
		// Free space sits at the end of the block. For example, blocksize 4096 with freebytes 1000
		// gives offset 3096.
		return blocksize - freebytes;
	}

	/**
	 * Gets this region's number.
	 *
	 * @return this region's number as an Integer
	 *
	 */

	public final Integer getINum() {
		return integerRegionNum;
	}

	/**
	 * Gets this region's journal number.
	 *
	 * @return this region's journal number as an Integer
	 *
	 */

	public final Integer getJournalRegionNum() {
		return journalRegionNum;
	}

	/**
	 *
	 * Gets contents of lock table.
	 *
	 *@return a note that lock tracking is not enabled
	 */

	public String getLockHolders() {
		return "paranoid is not enabled";
	}

	/**
	 * Gets this region's number.
	 *
	 * @return this region's number
	 *
	 */

	public final int getNum() {

		// Read from the bytes in data, not from the cached intRegionNum.
		return Region.getNum(data);
	}

	/**
	 * Gets the number of locks on this buffer opened by PoolableObjects
	 *
	 *@return the number of locks on this buffer opened by PoolableObjects
	 */

	public final int getNumDataLocks() {
		return numDataLocks;
	}

	/**
	 * Gets the number of locks on this buffer
	 *
	 *@return the number of locks on this buffer
	 */

	public final int getNumLocks() {
		// Counts data, read and write locks but not intent or keep locks. isLocked() counts intent
		// and keep but not data locks, so the two can disagree.
		return numDataLocks + numReadLocks + numWriteLocks;
	}

	/**
	 * Gets the number of read locks on buffer
	 *
	 *@return the number of read locks on buffer
	 */

	public final int getNumReadLocks() {
		return numReadLocks;
	}

	/**
	 * Gets the number of read locks intent on buffer
	 *
	 *@return the number of read locks intent on buffer
	 */

	public final int getNumReadLocksIntent() {
		return numReadLocksIntent;
	}

	/**
	 * Gets the number of write locks on buffer
	 *
	 *@return the number of write locks on buffer
	 */

	public final int getNumWriteLocks() {
		return numWriteLocks;
	}

	/**
	 * Gets the number of write locks intent on buffer
	 *
	 *@return the number of write locks intent on buffer
	 */

	public final int getNumWriteLocksIntent() {
		return numWriteLocksIntent;
	}

	/**
	 * Gets the Thread that owns this buffer
	 *
	 *@return the Thread that owns this buffer
	 */

	public final Thread getOwner() {

		return owner;
	}

	/**
	 * Convenience method that return a positioned pointer.
	 *
	 * @param offset position to set initial pointer
	 *
	 * @return a pointer positioned at specified offset
	 *
	 */

	public Pointer getPointer(int offset) {
		return getPointer(null, offset, 0);
	}

	/**
	 * Convenience method that return a positioned pointer with associated length.
	 *
	 * @param offset position to set initial pointer
	 * @param length length to set initial pointer
	 *
	 * @return a pointer positioned at specified offset, with specified length
	 *
	 */

	public Pointer getPointer(int offset, int length) {
		return getPointer(null, offset, length);
	}

	/**
	 * Convenience method that return a positioned pointer.
	 *
	 * @param source pointer to be used for initial staged write source
	 * @param offset position to sets initial pointer
	 *
	 * @return a pointer positioned at specified offset, and with specified source pointer
	 *
	 */

	public Pointer getPointer(Buffer source, int offset) {
		return getPointer(source, offset, 0);
	}

	/**
	 * Gets a pointer from the shared pointer pool, positioned on this
	 * buffer's data.
	 *
	 * @param source buffer to be used as initial staged write source
	 * @param offset offset for pointer
	 * @param length length for pointer
	 *
	 * @return smart pointer
	 *
	 */

	public Pointer getPointer(Buffer source, int offset, int length) {
		if (pointers == null) {
			pointers = new Pool(new Pointer(), 100);
		}

		// This buffer is passed as the pool owner. notify() below turns the pool's callbacks into
		// DataLock and DataUnlock on this buffer.
		Pointer p = (Pointer) pointers.retrieve(this);
		p.reset(source, data, offset, length);
		p.setOwner(this);
		return p;
	}

	/**
	 * Gets the stack text recorded when an owner was set.
	 *
	 * @return the recorded stack text for this buffer
	 *
	 */

	public String getStack() {
		return stack;
	}

	/**
	 * Gets this buffer's status.
	 *
	 * @return a string containing this buffer's status
	 *
	 */

	public String getStatus() {
		StringBuffer sb = new StringBuffer();

		sb.append(" " + getNum() + "/" + hashCode() + "/");
		if (isLocked()) {
			sb.append("locked(" +
					getNumLocks() +
					"/r=" +
					getNumReadLocks() +
					"/w=" +
					getNumWriteLocks() +
					"/d=" +
					getNumDataLocks() +
					"/k=" +
					isKeepSet());
			Thread owner = getOwner();
			if (owner == null) sb.append(", owner is null");
			else sb.append(", owner is " + owner.getName());
		} else {
			sb.append("unlocked(" +
					"/r=" +
					getNumReadLocks() +
					"/k=" +
					isKeepSet());

		}
		sb.append(") " + getTypeString());
		// The stack text is appended only for locked buffers.
		if (isLocked()) sb.append('\n' + getStack());
		return sb.toString();

	}

	/**
	 * Gets buffer type
	 *
	 * @return buffer type
	 *
	 */

	public final short getType() {

		return Region.getType(data);
	}

	/**
	 * Gets type as a string
	 *
	 * @return buffer type
	 *
	 */

	public final String getTypeString() {

		return Region.getTypeString(data);
	}

	/**
	 *
	 * Increments number of freebytes in buffer.
	 *
	 *@param amount number of bytes to add
	 */

	public final void incrementFreebytes(int amount) {

		// The sum is cast to short. For example, 32000 + 1000 wraps to -32536.
		setFreebytes((short) ((getFreebytes()) + amount));
	}

	/**
	 * Method to initialize a buffer and set it's type.
	 *
	 * @param type buffer type
	 * @param regionNum block number
	 *
	 */

	public void Init(short type, int regionNum) {
		setType(type, data);
		setNum(regionNum, data);
		// Everything past the header is free. For example, blocksize 4096 with a sizeOf() of 20
		// gives 4076 free bytes.
		setFreebytes((short) (blocksize - sizeOf()), data);
		youHaveGotNewData();
	}

	/**
	 * Determine whether the buffer is completely free.
	 *
	 * @return true/false if blocksize-sizeOf() = freebytes
	 *
	 */

	public boolean isEmpty() {
		// Compares the cached freebytes, so it only reflects data after setFreebytes() or
		// youHaveGotNewData().
		if (freebytes == (blocksize - sizeOf()))
			return true;
		else
			return false;
	}

	/**
	 *
	 *returns data durability flag
	 *
	 *@return value of keep flag
	 */

	public boolean isKeepSet() {
		// Keep is a count, so each setKeep(true) needs a matching setKeep(false) before the buffer
		// stops being kept.
		return (numKeepLocks > 0);
	}

	/**
	 * Identifies whether this buffer is locked.
	 *
	 * @return true if this buffer is locked, false otherwise
	 *
	 */

	public final boolean isLocked() {
		return (numReadLocks > 0
				|| numWriteLocks > 0
				|| numReadLocksIntent > 0
				|| numWriteLocksIntent > 0
				|| numKeepLocks > 0);
	}

	/**
	 * Identifies whether this block is read locked.
	 *
	 *
	 * @return true if this block is read locked, false otherwise
	 *
	 */

	public boolean isReadLocked() {

		return (numReadLocks > 0);
	}

	/**
	 * Identifies whether this block has been read locked indirectly.
	 *
	 *@return true if this block is read locked intent, false otherwise
	 *
	 */

	public boolean isReadLockedIntent() {

		return (numReadLocksIntent > 0);
	}

	/**
	 * Identifies whether this block is write locked.
	 *
	 * @return true if this block is write locked, false otherwise
	 *
	 */

	public final boolean isWriteLocked() {

		return (numWriteLocks > 0);
	}

	/**
	 * Identifies whether this block has been write locked indirectly.
	 *
	 * @return true if this block is write locked intent, false otherwise
	 *
	 */

	public boolean isWriteLockedIntent() {

		return (numWriteLocksIntent > 0);
	}

	/**
	 * returns true if this buffer must be committed
	 *
	 * @return true if this buffer must be written
	 *
	 */

	public final boolean mustWrite() {
		return mustWriteBuffer;
	}

	/**
	 * Pool callback: releases a data lock when action is 1, takes one otherwise.
	 *
	 *@param pool not used
	 *@param action pool action
	 *@param obj object the lock is taken or released for
	 *@param newCount not used
	 *@param totalCount not used
	 */

	public final void notify(Pool pool, int action, PoolableObject obj, int newCount, int totalCount) {
		// Only action 1 releases a lock; every other action value takes one.
		if (action == 1) DataUnlock(obj);
		else DataLock(obj);
	}

	/**
	 * read a integer at a specified offset
	 *
	 * @param offset offset at which to read a integer
	 *
	 * @return the integer at the specified offset
	 *
	 */

	public final int readInt(int offset) {

		return Region.readInt(data, offset);
	}

	/**
	 * read a short at a specified offset
	 *
	 * @param offset offset at which to read a short
	 *
	 * @return the short at the specified offset
	 *
	 */

	public final short readShort(int offset) {
		return Region.readShort(data, offset);
	}

	/**
	 * read a vint at a specified offset
	 *
	 * @param offset offset at which to read a vint
	 * @param vIntLen sets returned holder.value to length of vint
	 *
	 * @return the vint at the specified offset
	 *
	 */

	public final int readVInt(int offset, IntHolder vIntLen) {

		return Region.readVInt(data, offset, vIntLen);
	}

	/**
	 * Sets buffer size
	 *
	 * @param bufferSize size of buffer in bytes
	 *
	 */

	public final void setBufferSize(int bufferSize) {
		blocksize = bufferSize;
		// Replaces data with a zeroed array. Earlier contents are lost, and the cached num,
		// freebytes and type are not refreshed.
		data = new byte[blocksize];
	}

	/**
	 * Sets number of freebytes in block
	 *
	 * @param value current free bytes
	 *
	 */

	public final void setFreebytes(short value) {
		// Writes both the stored bytes and the cached field so getFreebytes() matches data.
		Region.setFreebytes(value, data);
		freebytes = value;
	}

	/**
	 * Sets this region's journal.
	 *
	 *@param num this region's journal number
	 */

	public final void setJournalRegionNum(Integer num) {
		journalRegionNum = num;
	}

	/**
	 *
	 * Set the durability flag of this block.<p>
	 *
	 * If set, this flag declares this buffer as immune to normal clock/LRU
	 * cleanup policies. Unimmunity is granted by setting keep back to false.
	 *
	 *
	 *@param act true -- this block should not be cleaned based on normal policies
	 *<br>false -- this block can be cleaned based on normal policies
	 *
	 */

	public void setKeep(boolean act) {
		// Unlike the read lock count, this count has no floor and can go below zero.
		if (act)
			numKeepLocks++;
		else numKeepLocks--;
	}

	/**
	 * set that this buffer must be committed before cleanup
	 *
	 * @param mustWrite  must be written to disk at commit time
	 *
	 */

	public final void setMustWrite(boolean mustWrite) {
		mustWriteBuffer = mustWrite;
	}

	/**
	 * Sets a region number
	 *
	 * @param num this region's number
	 *
	 */

	public final void setNum(int num) {

		Region.setNum(num, data);
		intRegionNum = num;
		// A new Integer is made each time, so compare getINum() results with equals(), not ==.
		integerRegionNum = new Integer(num);
	}

	/**
	 * Sets the owning thread. When an owner is given, the stack text is set
	 * to a note that stack recording is not enabled.
	 *
	 * @param owner owning thread
	 *
	 */

	public final void setOwner(Thread owner) {
		this.owner = owner;
		if (owner != null) {
			stack = "Buffer.paranoid not enabled";
		}
	}

	/**
	 * Sets read lock on this block
	 *
	 * @param lockIt true to lock, false to unlock
	 *
	 */

	public void setReadLock(boolean lockIt) {

		if (lockIt)
			numReadLocks++;
		else {
			numReadLocks--;
			// An unmatched read unlock is clamped to 0 and logged with a stack trace.
			if (numReadLocks < 0) {
				numReadLocks = 0;
				synchronized (System.out) {
					System.out.println("numReadLocks just went negative for region " + getNum());
					Thread.currentThread().dumpStack();
				}
			}
		}
	}

	/**
	 * Sets read lock intent on this block
	 *
	 * @param lockIt true to lock, false to unlock
	 *
	 */

	public void setReadLockIntent(boolean lockIt) {

		if (lockIt)
			numReadLocksIntent++;
		else {
			// Intent counts are neither clamped nor logged when they go below zero.
			numReadLocksIntent--;
		}
	}

	/**
	 * Sets the data stream type of this buffer
	 *
	 *@param value type of data stream
	 */

	public final void setType(short value) {
		type = value;
		Region.setType(value, data);
	}

	/**
	 * Sets write lock intent on this block
	 *
	 * @param lockIt true to lock, false to unlock
	 *
	 */

	public void setWriteLockIntent(boolean lockIt) {

		if (lockIt)
			numWriteLocksIntent++;
		else {
			numWriteLocksIntent--;
		}
	}

	/**
	 *
	 *prints toString of this object
	 */

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(Thread.currentThread().getName() + " ");
		sb.append("Buffer of region " + getNum() + " " + hashCode() + " ");
		sb.append("status = (" +
				"r=" + getNumReadLocks() +
				"/ri=" + getNumReadLocksIntent() +
				"/w=" + getNumWriteLocks() +
				"/wi=" + getNumWriteLocksIntent() +
				"/d=" + getNumDataLocks() +
				"/k=" + isKeepSet() +
				")");
		(sb).append(" " + getTypeString());
		return sb.toString();
	}

	/**
	 * write an integer at the specified offset
	 *
	 * @param value integer to be written to buffer
	 * @param offset offset in the buffer
	 *
	 */

	public final void writeInt(int value, int offset) {

		Region.writeInt(value, data, offset);
	}

	/**
	 * Locks entire buffer for write
	 * <p>
	 *
	 * ignores requesting thread
	 *
	 */

	public void WriteLock() {
		numWriteLocks++;
	}

	/**
	 * write an short at the specified offset
	 *
	 * @param value short to be written to buffer
	 * @param offset offset in the buffer
	 *
	 */

	public final void writeShort(short value, int offset) {

		Region.writeShort(value, data, offset);
	}

	/**
	 * Unlocks entire buffer for write
	 *
	 * ignores requesting thread
	 *
	 */

	public void WriteUnlock() {
		// The error is logged, but the count is left negative.
		if (--numWriteLocks < 0) {
			System.out.println("** Error! ** numWriteLocks<0 " + this.hashCode() + " " + this);
			Thread.currentThread().dumpStack();
		}
	}

	/**
	 * write a vint at the specified offset
	 *
	 * @param value integer to be written to buffer
	 * @param offset offset in the buffer
	 *
	 */

	public final void writeVInt(int value, int offset) {

		Region.writeVInt(value, data, offset);
	}

	/**
	 * Refreshes the cached region fields after the buffer has new data
	 *
	 */

	public void youHaveGotNewData() {
		// Call after new bytes land in data, for example after a clone copy, so the cached fields
		// match the block.
		intRegionNum = Region.getNum(data);
		integerRegionNum = new Integer(intRegionNum);
		freebytes = Region.getFreebytes(data);
		type = Region.getType(data);
	}

	/**
	 * Cleared by initNewClone(). Only setStale() sets it.
	 */
	private boolean stale = false;
	public final void setStale(boolean val){
		stale = val;
	}
	
	public final boolean isStale(){
		return stale;
	}
	/**
	 * The links are only stored and returned here. Whatever list holds the buffer maintains them.
	 */
	public final BufferableObject next() {
		return next;
	}
	public final void setNext(BufferableObject obj){
		next = obj;
	}
	public final BufferableObject prev(){
		return prev;
	}
	public final void setPrev(BufferableObject obj){
		prev = obj;
	}
}
