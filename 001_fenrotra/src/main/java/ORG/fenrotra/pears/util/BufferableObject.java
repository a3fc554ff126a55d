package ORG.fenrotra.pears.util;

/**
 * Interface implemented by objects that can be held and displaced
 * in a buffer pool <p>
 *
 */

public interface BufferableObject extends Cloneable {
	/**
	 * clone the object
	 */
	public BufferableObject cloneBuffer();

	/**
	 * Resets this object in a comprehensive manner so this object can
	 * be reused. May not actually clean and zero all data in this
	 * object--only those elements you are comfortable>
	 * with(recommended)
	 *
	 *
	 */
	public void clean();

	/**
	 * Takes a data lock on the buffer.
	 *
	 * @param pobj object requesting the lock
	 *
	 */
	public void DataLock(PoolableObject pobj);

	/**
	 * Releases a data lock on the buffer.
	 *
	 * @param obj object releasing the lock
	 *
	 */
	public void DataUnlock(PoolableObject obj);

	/**
	 * Dumps this buffer.
	 *
	 */

	public void dump();

	/**
	 * Gets the byte array used for data storage
	 *
	 * @return byte array used for data storage
	 *
	 */

	public byte[] getData();

	/**
	 * Gets the total number of bytes that are free in the buffer.
	 *
	 * @return total number of bytes that are free in the buffer
	 *
	 */

	public short getFreebytes();

	/**
	 * Gets this region's number.
	 *
	 * @return this region's number as an Integer
	 *
	 */
	public Integer getINum();

	/**
	 * Gets this region's journal number.
	 *
	 * @return this region's journal number as an Integer
	 *
	 */
	public Integer getJournalRegionNum();

	/**
	 *
	 * Gets contents of lock table.
	 *
	 *@return description of the lock holders
	 */
	public String getLockHolders();

	/**
	 * Gets this region's number.
	 *
	 * @return this region's number
	 *
	 */
	public int getNum();

	/**
	 * Gets the number of locks on this buffer opened by PoolableObjects
	 *
	 *@return the number of locks on this buffer opened by PoolableObjects
	 */
	public int getNumDataLocks();

	/**
	 * Gets the number of locks on this buffer
	 *
	 *@return the number of locks on this buffer
	 */
	public int getNumLocks();

	/**
	 * Gets the number of read locks on buffer
	 *
	 *@return the number of read locks on buffer
	 */
	public int getNumReadLocks();

	/**
	 * Gets the number of read locks intent on buffer
	 *
	 *@return the number of read locks intent on buffer
	 */
	public int getNumReadLocksIntent();

	/**
	 * Gets the number of write locks on buffer
	 *
	 *@return the number of write locks on buffer
	 */
	public int getNumWriteLocks();

	/**
	 * Gets the number of write locks intent on buffer
	 *
	 *@return the number of write locks intent on buffer
	 */
	public int getNumWriteLocksIntent();

	/**
	 * Gets the Thread that owns this buffer
	 *
	 *@return the Thread that owns this buffer
	 */
	public Thread getOwner();

	/**
	 * Convenience method that return a positioned pointer.
	 *
	 * @param offset position to set initial pointer
	 *
	 * @return a pointer positioned at specified offset
	 *
	 */
	public Pointer getPointer(int offset);

	/**
	 * Convenience method that return a positioned pointer with associated length.
	 *
	 * @param offset position to set initial pointer
	 * @param length length to set initial pointer
	 *
	 * @return a pointer positioned at specified offset, with specified length
	 *
	 */
	public Pointer getPointer(int offset, int length);

	/**
	 * Gets the stack text recorded for this buffer.
	 *
	 * @return a string containing the recorded stack text for this buffer
	 *
	 */
	public String getStack();

	/**
	 * Gets this buffer's status.
	 *
	 * @return a string containing this buffer's status
	 *
	 */
	public String getStatus();

	/**
	 * Gets buffer type
	 *
	 * @return buffer type
	 *
	 */
	public short getType();

	/**
	 * Gets type as a string
	 *
	 * @return buffer type
	 *
	 */

	public String getTypeString();

	/**
	 * Determine whether the buffer is completely free.
	 *
	 * @return true/false if blocksize-sizeOf() = freebytes
	 *
	 */

	public boolean isEmpty();

	/**
	 *
	 *returns data durability flag
	 *
	 *@return value of keep flag
	 */

	public boolean isKeepSet();

	/**
	 * Identifies whether this buffer is locked.
	 *
	 * @return true if this buffer is locked, false otherwise
	 *
	 */

	public boolean isLocked();

	/**
	 * Identifies whether this block is read locked.
	 *
	 *
	 * @return true if this block is read locked, false otherwise
	 *
	 */
	public boolean isReadLocked();

	/**
	 * Identifies whether this block has been read locked indirectly.
	 *
	 *@return true if this block is read locked intent, false otherwise
	 *
	 */
	public boolean isReadLockedIntent();

	/**
	 * Identifies whether this block is write locked.
	 *
	 * @return true if this block is write locked, false otherwise
	 *
	 */
	public boolean isWriteLocked();

	/**
	 * Identifies whether this block has been write locked indirectly.
	 *
	 * @return true if this block is write locked intent, false otherwise
	 *
	 */
	public boolean isWriteLockedIntent();

	/**
	 * returns true if this buffer must be committed
	 *
	 * @return true if this buffer must be written
	 *
	 */
	public boolean mustWrite();
	/**
	 * Implementations keep a flag set by setStale(). Buffer clears it when initialising a clone.
	 */
	public void setStale(boolean s);
	public boolean isStale();
	/**
	 * next() and prev() return the links set by setNext() and setPrev(). They let a pool chain its
	 * objects in a doubly linked list without a separate node per object, and null marks either
	 * end.
	 */
	public BufferableObject next();
	public BufferableObject prev();
	/**
	 * The implementation only stores the reference. Keeping both directions consistent is left to
	 * the caller.
	 */
	public void setNext(BufferableObject object);
	public void setPrev(BufferableObject object);
	/**
	 * Sets buffer size
	 *
	 * @param bufferSize size of buffer in bytes
	 *
	 */
	public void setBufferSize(int bufferSize);

	/**
	 * Sets this region's journal.
	 *
	 *@param num this region's journal number
	 */
	public void setJournalRegionNum(Integer num);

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
	public void setKeep(boolean act);

	/**
	 * set that this buffer must be committed before cleanup
	 *
	 * @param mustWrite  must be written to disk at commit time
	 *
	 */
	public void setMustWrite(boolean mustWrite);

	/**
	 * Sets a region number
	 *
	 * @param num this region's number
	 *
	 */

	public void setNum(int num);

	/**
	 * Sets the owning thread.
	 *
	 * @param owner owning thread
	 *
	 */
	public void setOwner(Thread owner);

	/**
	 * Sets read lock on this block
	 *
	 * @param lockIt true to lock, false to unlock
	 *
	 */
	public void setReadLock(boolean lockIt);
	/**
	 * Sets read lock intent on this block
	 *
	 * @param lockIt true to lock, false to unlock
	 *
	 */
	public void setReadLockIntent(boolean lockIt);

	/**
	 * Sets the data stream type of this buffer
	 *
	 *@param value type of data stream
	 */

	public void setType(short value);

	/**
	 * Sets write lock intent on this block
	 *
	 * @param lockIt true to lock, false to unlock
	 *
	 */

	public void setWriteLockIntent(boolean lockIt);

	/**
	 * Locks entire buffer for write
	 * <p>
	 *
	 * ignores requesting thread
	 *
	 */
	public void WriteLock();

	/**
	 * Unlocks entire buffer for write
	 *
	 * ignores requesting thread
	 *
	 */
	public void WriteUnlock();

	/**
	 * Refreshes cached fields after the buffer has new data
	 */

	public void youHaveGotNewData();
}
