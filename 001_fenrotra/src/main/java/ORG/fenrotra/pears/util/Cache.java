package ORG.fenrotra.pears.util;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Hashtable;

/**
 *  A cache of region buffers for a BDAM file, kept in
 *  most-recently-used order.
 *
 ***********************************************************************/

public class Cache {

  static final boolean MakeMain = true;

  static final boolean debug = false;
  static final boolean debugRead = false;
  static final boolean debugWrite = false;

  private static final boolean timing = true;

  public static final int defaultCacheSize = 10;

  public static final boolean READ_ONLY = false;
  public static final boolean WRITE_LOCK = true;
    
  public static boolean waitForever = true;
  public static int waitTime = 15000;  /* 15 seconds */

  public IndxFile indx = null;

  static BitSet validate_bits = new BitSet();

  BDAMfile bdfile;

  boolean stopWaiting = false;
    
  FreespaceFile fsf = null;

  BufferableObject bufferObject;
  BufferableObject head = null;
  BufferableObject tail = null;

  Hashtable cachetable = null;

  int blocksize;

  int cacheReadCount = 0;
  int cacheWriteCount = 0;
  int cacheSize;
  int numBuffers = 0;

  int realReadCount = 0;
  int realWriteCount = 0;

  long inCacheReadTime = 0;
  long notInCacheReadTime = 0;

  public Cache (BufferableObject obj, FreespaceFile fsf, int cacheSize)
    throws IOException
  {
    this (obj, fsf.bdfile, cacheSize);
    this.fsf = fsf;
  }

  public Cache (BufferableObject obj, BDAMfile bdfile, int cacheSize)
    throws IOException
  {
    this.bdfile = bdfile;
    blocksize = bdfile.blocksize;

    this.cacheSize = cacheSize;
    bufferObject = obj;

    if (cacheSize > 0) {
      cachetable = new Hashtable (10 * cacheSize);
      // The prototype serves as head until a real buffer exists, so head is never null.
      // removeBuffer puts it back when the count drops to zero.
      head = bufferObject;
    }
  }

  private BufferableObject addOneBuffer () {
    BufferableObject b = bufferObject.cloneBuffer();
    b.setBufferSize (bdfile.blocksize);
    if (cacheSize > 0) {

      synchronized (bufferObject) {
        b.setPrev(tail);
        b.setNext(null);

        if (tail != null)
          tail.setNext(b);

        tail = b;

        // The first real buffer replaces the prototype as head. New buffers join at the tail, and
        // moveToFront lifts reused ones to the head, so the tail end holds the least recently
        // reused buffers.
        if (head == bufferObject)
          head = b;

        numBuffers++;
      }
    }
    return b;
  }

  public void cacheStatus() {
    StringBuffer sb = new StringBuffer();

    sb.append ("\n");
    sb.append ("file =   " + bdfile.filename + "\n");
    sb.append ("thread = " + Thread.currentThread().getName() + "\n");

    BufferableObject b;
    for (b = head; b != null; b = b.next()) {
      // Buffers with a negative number, such as those cleared by resync, are left out.
      if (b.getNum() >= 0)
        sb.append (b.getStatus()).append ('\n');
    }

    System.out.println (sb.toString());
  }

  public void commit() throws IOException {
    if (head == null)
      return;
    
    synchronized (bufferObject) {
      for (BufferableObject b = head; b != null; b = b.next()) {
        // Buffers with num below zero hold no region and are skipped. IOExceptions are rethrown as
        // they are; any other exception becomes a RuntimeException that keeps only the message.
        if (b.getNum() >= 0 && b.mustWrite()) {
          try {
            bdfile.write(b.getNum(), b.getData());
          }
          catch (IOException e) {
            System.out.println ("IOException caught writing " + b);
            cacheStatus();
            throw (e);
          }
          catch (Exception e) {
            System.out.println ("Exception caught writing " + b);
            cacheStatus();
            e.printStackTrace();
            throw new RuntimeException (e.getMessage());
          }
          realWriteCount++;
          b.setMustWrite(false);
        }
      }
    }
  }

  public void close() {
    BufferableObject next;

    // next is read before the links are cut, because b.next() is null afterwards.
    for (BufferableObject b = head; b != null; b = next) {
      next = b.next();
      b.clean();
      b.setNext (null);
      b.setPrev (null);
    }
      
    head = tail = null;
    bdfile = null;
  }

  /**
   * This method returns a buffer that can have data read into it.  It
   * is gaurenteed to NOT be locked.
   */
  private BufferableObject findFreeBuffer () throws IOException {
    if (numBuffers < cacheSize || cacheSize == 0)
      return addOneBuffer();
    
    BufferableObject b;
    synchronized (bufferObject) {
      // find a buffer that is not locked
      for (b = tail; b != null && b.isLocked(); b = b.prev());
      
      if (b == null) {
        // In mode "r" the cache grows past cacheSize instead of failing when every buffer is
        // locked.
        if (numBuffers < cacheSize || bdfile.mode.equals("r"))
          return addOneBuffer();

        cacheStatus();

        throw new IOException ("All cache regions in use.  Cache size=" +
                               cacheSize);
      }
      
      // if the buffer is dirty, write its data
      if (b.mustWrite()) {
        bdfile.write (b.getNum(), b.getData());
        realWriteCount++;
        b.setMustWrite (false);
      }
      
      // move to head of list
      moveToFront (b);
      
      return b;
    }
  }

  /**
   * This method returns a write-locked buffer for a region that has
   * more than freebytes free.
   */
  public synchronized Buffer findFreeRegion (int freebytes) throws IOException {
    Thread thread = Thread.currentThread();
    if (head == null) {
      this.cacheStatus();
      System.out.println (this.toString());
    }
    synchronized (bufferObject) {
        
      // first look through dirty buffers of this thread to see if any
      // fit the size requirements. If not found, continue
        
      for (BufferableObject b = head; b != null; b = b.next()) {
        // This thread's own dirty, unlocked buffers are reused first. Both the buffer's count and
        // the freespace file must agree that more than freebytes is free; the test is strict.
        if (b.mustWrite() && !b.isLocked() &&
            b.getOwner() == thread &&
            b.getFreebytes() > freebytes &&
            fsf.hasFreebytes(b.getNum(),freebytes)) {
          return (Buffer) readAndLock (b.getNum());
        }
      }
    }
    
    // no regions found with at least freebytes free.  Allocate a
    // new region and add it to the cache
        
    int regnum = fsf.findFreeRegion(freebytes);
    return (Buffer) readAndLock (regnum);
  }

  public synchronized Buffer findFreeRegion (int freebytes, int[] count) throws IOException {
    // count may be null; otherwise count[0] is bumped once per call.
    if (count != null)
      count[0]++;
    return findFreeRegion (freebytes);
  }

  /**
   * Ensure that a buffer is unlocked.
   */
  public void free (BufferableObject buffer) throws IOException {
    if (cacheSize > 0) {
      synchronized (buffer) {

        // One read lock is released before the region check, so a mismatch throws with the lock
        // already given up.
        buffer.setReadLock (false);
            
        if (buffer.getNum() != buffer.getINum().intValue()) {
          throw new IOException ("Freeing buffer, expected region " +
                                 buffer.getINum() +
                                 " but actually read region " +
                                 buffer.getNum());
        }
      }
    }
  }

  /** 
   * This method retrieves the region from the cache.
   *
   * If the region is not in the cache, then a free buffer is taken
   * for it; the data must later be read from disk, which is a very
   * slow process.
   *
   * This method attempts to make use of recently read copies of the
   * data.  Sometimes the routine needs to open a new copy of the data
   * and throw away the old if the old one is being read by others.
   *
   * The returned buffer has its lock intents set.
   */
  private synchronized BufferableObject getAndLockRegion
    (Integer regionNum, boolean writeLock)
    throws IOException
  {
    BufferableObject buffer = null;

    if (cachetable != null)
      buffer = (BufferableObject) cachetable.get (regionNum);

    if (buffer != null) {
      cacheReadCount++;
    
      synchronized (buffer) {
        int numWriteLocks = buffer.getNumWriteLocks();
        int numReadLocks = buffer.getNumReadLocks();

        // A writer arriving while readers hold this buffer gets a fresh clone in its place, in
        // both the table and the list, so the readers keep the old copy. Setting it stale makes
        // read() fetch the region again for anyone who still holds the old object.
        if (writeLock && (numWriteLocks == 0) && numReadLocks > 0) {
          // we need a write lock, but there are read locks; we must
          // instantiate a new buffer
          BufferableObject newBuff = buffer.cloneBuffer();
          buffer.setStale(true);
          cachetable.remove(regionNum);
          cachetable.put(regionNum, newBuff);
          newBuff.clean();

          synchronized (bufferObject) {
            newBuff.setNext(buffer.next());
            if (buffer.next() != null)
              buffer.next().setPrev(newBuff);
            newBuff.setPrev(buffer.prev());
            if (buffer.prev() != null)
              buffer.prev().setNext(newBuff);

            if (buffer == tail)
              tail = newBuff;
            if (buffer == head)
              head = newBuff;

            buffer = newBuff;
          }
        }

        if (writeLock) {
          buffer.setWriteLockIntent(true);

          // set freebytes to 0 again, so that the data allocator
          // will be forced to get current freebyte information
          // under the assumption that the current data block
          // will be written to again; this is so that only one
          // buffer with a given freespace is given out to writeBuffer
          // calls (intent lock in this buffer will prevent other
          // wanting fresh freebyte counts from getting the same
          // region)
          if (buffer.getType() >= Region.FREESPACE_REGION_0 && fsf != null)
            fsf.setFreebytes (regionNum, 0);
        }
        
        buffer.setReadLockIntent (true);
      }
    }
    else {
      // need to read the region into a buffer
      realReadCount++;
      
      buffer = findFreeBuffer();
      synchronized (buffer) {
        if (cachetable != null) {
          // A reused buffer may still be keyed under its old region; that mapping is dropped
          // before the new one is added. Only intents are set here, and the data is loaded later
          // by read(), because getNum() still differs from regionNum.
          cachetable.remove (buffer.getINum());
          cachetable.put (regionNum, buffer);
        }

        if (writeLock) {
          buffer.setWriteLockIntent (true);
          
          // set freebytes to 0 again, so that the data allocator
          // will be forced to get current freebyte information
          // under the assumption that the current data block
          // will be written to again; this is so that only one
          // buffer with a given freespace is given out to writeBuffer
          // calls (intent lock in this buffer will prevent other
          // wanting fresh freebyte counts from getting the same
          // region)
          if (fsf != null)
            fsf.setFreebytes (regionNum,0);
        }
        
        buffer.setReadLockIntent (true);
      }
    }
    
    return buffer;
  }

  public Buffer getEmptyRegion () throws IOException {
    // Asks for a region with its whole body free: with blocksize 4096 and a 16-byte header,
    // freebytes must exceed 4080.
    return findFreeRegion (blocksize - Region.sizeOf(), null);
  }
    
  public Buffer getEmptyRegion (int[] count) throws IOException {
    return findFreeRegion (blocksize - Region.sizeOf(), count);
  }

  public static String lockInfo (BufferableObject buff)
  {
    StringBuffer sb = new StringBuffer();
    sb.append (Thread.currentThread().getName() + " ");
    sb.append ("Buffer of region " + buff.getNum() +
               " " + buff.hashCode() + " ");
    sb.append ("status = " +
               "(r=" + buff.getNumReadLocks() +
               "/ri=" + buff.getNumReadLocksIntent() +
               "/w=" + buff.getNumWriteLocks() +
               "/wi=" + buff.getNumWriteLocksIntent() +
               "/d=" + buff.getNumDataLocks() +
               "/k=" + buff.isKeepSet() +
               ")");
    sb.append (" " + buff.getTypeString());
    
    return (sb.toString());
  }

  private void moveToFront (BufferableObject b) {
    synchronized (bufferObject) {
      if (b != head) {
        // link old spot
        (b.prev()).setNext (b.next());
        
        if (b == tail) {
          tail = b.prev();
        }
        else {
          (b.next()).setPrev (b.prev());
        }
        
        // place at start of list
        head.setPrev (b);
        b.setNext(head);
        b.setPrev(null);
        head = b;
      }
    }
  }

  public BufferableObject read (int regionNum) throws IOException {
    return read (new Integer(regionNum));
  }

  public BufferableObject read (Integer regionNum)
    throws IOException
  {
    // With no cache, every call returns a new buffer that is not in the list, carries no lock and
    // is read straight from disk. Subtracting the start time and adding the end time accumulates
    // the elapsed time.
    if (cacheSize == 0) {
      notInCacheReadTime -= System.currentTimeMillis();

      BufferableObject buffer = addOneBuffer();
      bdfile.read (regionNum.intValue(), buffer.getData(), false);
      buffer.youHaveGotNewData();
      realReadCount++;
      if (! buffer.getINum().equals (regionNum)) {
        notInCacheReadTime += System.currentTimeMillis();
        throw new IOException ("Reading through cache, expected region " +
                               regionNum +
                               " but actually read region " +
                               buffer.getINum());
      }
      notInCacheReadTime += System.currentTimeMillis();
      return buffer;
    }
    else
      return read (regionNum, false);
  }

  /**
   * This routine finds a buffer that contains the desired region.  If
   * there is no accessable buffer, then we wait for one to be free.
   * If it is determined (as best we can tell) that there is no free
   * buffer, we throw an exception, allowing the caller to fix the
   * situation.
   */
  BufferableObject read (Integer regionNum, boolean writeLock)
    throws IOException
  {
    long start = 0;
    boolean waiting = false;
    if (timing)
      start = System.currentTimeMillis();
    BufferableObject buffer = getAndLockRegion (regionNum, writeLock);
    int waitCount = 0;
    long failTime = 0;
    Thread thread = Thread.currentThread();
    
    // keep trying to capture the buffer used for the read until 
    // we get it, are found to have no chance of getting it,
    // or have the stopWaiting bit set

    while (true) {
      if (buffer.isStale())
        buffer = getAndLockRegion (regionNum, writeLock);

      synchronized (buffer) {
        // Checked again under the buffer's monitor because it can go stale between the check above
        // and taking the lock. Yielding and looping then makes the next pass fetch the
        // replacement.
        if (buffer.isStale()) {
          // yield, then try again
          Thread.yield();
          continue;
        }

        // Re-entry by the thread that already holds the write lock: it only gains another read
        // lock. Asking for the write lock a second time is treated as a caller error.
        if (buffer.isWriteLocked() &&
            buffer.getOwner() == thread) {
          // we own it, so just get a read lock

          if (writeLock) {
            // we already have a write lock; they must be asking
            // for it a second time

            if (buffer.getNumWriteLocks() > 0) {
              System.out.println (thread.getName() +
                                  " asked for region " + regionNum +
                                  " " + buffer.hashCode() +
                                  " for write more than once");
              this.cacheStatus();
              Thread.dumpStack();
              throw new RuntimeException
                (thread.getName() +
                 " asked for region " + regionNum +
                 " " + buffer.hashCode() +
                 " for write more than once");
            }

            buffer.WriteLock();
            buffer.setWriteLockIntent (false);
          }
          buffer.setReadLock (true);
          buffer.setReadLockIntent (false);
          buffer.setOwner (thread);
          if (buffer.getNum() !=  regionNum.intValue()) {
            if (timing)
              notInCacheReadTime += System.currentTimeMillis() - start;
              
            reloadBuffer (regionNum, buffer, writeLock);
          }
          else {
            if (timing) {
              inCacheReadTime += System.currentTimeMillis() - start;
            }
          }
          return buffer;
        }

        int numWriteLocks = buffer.getNumWriteLocks();
        int numWriteLocksIntent = buffer.getNumWriteLocksIntent();
        int numReadLocks = buffer.getNumReadLocks();
        
        if (! writeLock) {
          // A reader waits while any write lock or write intent is held. After waitTime ms (15000
          // by default) it prints every second expiry and dumps status. It throws if waitForever
          // is off or stopWaiting is set; otherwise it starts a new deadline and keeps waiting.
          if (numWriteLocks > 0 || numWriteLocksIntent > 0) {
            if (!waiting) {
              failTime = System.currentTimeMillis() + waitTime;
              waiting = true;
            }
            if (System.currentTimeMillis() > failTime) {
              waitCount++;
              if (waitCount % 2 == 0 ||
                  !waitForever) {
                System.out.println
                  (thread.getName() +
                   " at continue #1, waiting for buffer " +
                   buffer.getNum());
              }
              this.cacheStatus();
              if (!waitForever || stopWaiting) {
                throw new RuntimeException
                  ("Gave up waiting for a read lock");
              }
              failTime = System.currentTimeMillis() + waitTime;
            }
            Thread.yield();
            continue;
          }
          buffer.setReadLock (true);
          buffer.setReadLockIntent (false);
          buffer.setOwner (thread);
          if (buffer.getNum() !=  regionNum.intValue()) {
            if (timing)
              notInCacheReadTime += System.currentTimeMillis() - start;
            
            reloadBuffer (regionNum, buffer, writeLock);
          }
          else {
            if (timing) {
              inCacheReadTime += System.currentTimeMillis() - start;
            }
          }
          return buffer;
        }

        // need a write lock
        
        if (numWriteLocks == 0) {
          buffer.setReadLock (true);
          buffer.setReadLockIntent (false);
          buffer.WriteLock();
          buffer.setOwner (thread);
          buffer.setWriteLockIntent (false);
          if (buffer.getNum() !=  regionNum.intValue()) {
            if (timing)
              notInCacheReadTime += System.currentTimeMillis() - start;
            
            reloadBuffer (regionNum, buffer, writeLock);
          }
          else {
            if (timing) {
              inCacheReadTime += System.currentTimeMillis() - start;
            }
          }
          return buffer;
        }
        
        if (numWriteLocks > 0) {
          if (!waiting) {
            failTime = System.currentTimeMillis() + waitTime;
          }
          waiting = true;
          
          if (System.currentTimeMillis() > failTime) {
            waitCount++;
            if (waitCount % 2 == 0 ||
                !waitForever) {
              System.out.println
                (thread.getName() +
                 " at continue #2, waiting for buffer " +
                 buffer.getNum());
            }
            this.cacheStatus();
            if (!waitForever || stopWaiting) {
              throw new RuntimeException
                ("Gave up waiting for a write lock");
            }
            failTime = System.currentTimeMillis() + waitTime;
          }
          Thread.yield();
          continue;
        }

        // Reached only if numWriteLocks is negative, since zero and positive counts are handled
        // above.
        System.out.println ("regionNum=" + regionNum +
                            "writeLock=" + writeLock +
                            ", numWriteLocks=" + numWriteLocks +
                            ", numReadLocks=" + numReadLocks +
                            ", thread=" + thread.getName() +
                            ", owner=" + buffer.getOwner().getName());
        throw new IOException (thread.getName() + " fell through read!!");
      }
    }
  }

  public BufferableObject readAndKeep (int regionNum) throws IOException {
    return readAndKeep (new Integer (regionNum));
  }

  public BufferableObject readAndKeep (Integer regionNum) throws IOException {
    BufferableObject b = read (regionNum, false);
    b.setKeep (true);
    return b;
  }

  public BufferableObject readAndLock (Integer regionNum) throws IOException {
    return read (regionNum, true);
  }

  public BufferableObject readAndLock (int regionNum) throws IOException {
    return read (new Integer (regionNum), true);
  }

  // assumes that the caller is the same thread that got the read
  // lock

  private void reloadBuffer (Integer regionNum, BufferableObject buffer, 
                             boolean writeIntent)
    throws IOException
  {
    byte[] b = buffer.getData();
    boolean loaded = false;
    try {
      bdfile.read (regionNum, b, writeIntent);
      buffer.youHaveGotNewData();
      // The locks taken by read() are released when the load or the region check fails.
      if (! buffer.getINum().equals (regionNum)) {
        System.out.println ("We incorrectly got this buffer!");
        buffer.dump();
        throw new IOException ("Loading cache (after a read from disk) " +
                               "expected region " +
                               regionNum +
                               " but actually read region " +
                               buffer.getINum());
      }
      loaded = true;
    }
    finally {
      if (!loaded) {
        if (writeIntent)
          buffer.WriteUnlock();
        buffer.setReadLock (false);
      }
    }
  }

  private void removeBuffer (BufferableObject buf) {
    BufferableObject next;
    BufferableObject prev;

    synchronized (bufferObject) {
      next = buf.next();
      prev = buf.prev();

      if (next == null && prev == null)
        return;

      if (next != null)
        next.setPrev (prev);
      else
        tail = prev;

      if (prev != null)
        prev.setNext (next);
      else
        head = next;

      numBuffers--;

      // Restores the prototype as head so head is never null.
      if (numBuffers == 0)
        head = bufferObject;
    }

    cachetable.remove (buf.getINum());
  }

  public void resync() throws IOException {
    if (cachetable == null)
      return;

    // The table is cleared first, and every buffer gets num -1, so each later read misses and
    // reloads from disk. The while loops drain counts that may be above one.
    cachetable.clear();

    synchronized (bufferObject) {
      for (BufferableObject b = head; b != null; b = b.next()) {
        if (b.mustWrite()) {
          System.out.println ("in Cache.resync: buffer waiting to be written: " +
                              b);
          bdfile.write(b.getNum(), b.getData());
          realWriteCount++;
          b.setMustWrite(false);
        }
        // Keep, write and read counts can each exceed one, so each is cleared until its flag
        // reports false.
        while (b.isKeepSet())
          b.setKeep(false);
        while (b.isWriteLocked())
          b.WriteUnlock();
        while (b.isReadLocked())
          b.setReadLock(false);

        b.setNum (-1);
      }
    }
  }

  public void setCacheSize (int cacheSize) {
    // only set it if it is larger than the current size
    if (cacheSize > numBuffers) {
      if (cachetable == null) {
        cachetable = new Hashtable (10 * cacheSize);
        head = bufferObject;
      }
      this.cacheSize = cacheSize;
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append ("maximum cache size is: ").append(cacheSize);
    sb.append (", actual cache size is: ").append(numBuffers);
    sb.append ("\n");
    sb.append ("    ").append(cacheReadCount).append (" cached reads");
    if (timing)
      sb.append (" in " + inCacheReadTime + " ms");
    sb.append (" and ").append(realReadCount).append (" real reads");
    if (timing) {
      sb.append (" in " + notInCacheReadTime + " ms");
      if (realReadCount > 0)
        sb.append (" (" + notInCacheReadTime / realReadCount +
                   " ms/read)");
      else
        sb.append (" (0 ms/read)");
    }
    
    sb.append ("\n");
    sb.append ("    ").append(cacheWriteCount).append (" cached writes and ").
      append(realWriteCount).append(" real writes\n");

    if (timing) {
      sb.append ("   " + "In Cache Read Time:     " + inCacheReadTime + "\n");
      sb.append ("   " + "Not In Cache Read Time: " + notInCacheReadTime + "\n");
    }
    
    return sb.toString();
  }

  public boolean verifyNumLocked (int num) {
    return verifyNumLocked (null,num);
  }

  public boolean verifyNumLocked (Thread owner, int Num) {
    int num = Num;

    for (BufferableObject b = head; b != null; b = b.next()) {
      if (b.isLocked()) {
        if (owner != null) {
          if (b.getOwner() != owner)
            continue;
        }
        // Succeeds only if exactly Num buffers are locked, counting all owners when owner is null.
        // It fails as soon as one too many is seen.
        if (--num < 0) {
          System.out.println ("\n** Error! ** Found more than " +
                              Num + " locked buffers for owner " +
                              (owner == null ? "null" : owner.getName()));
          cacheStatus();
          return false;
        }
      }
    }
    if (num > 0) {
      System.out.println ("\n** Error! ** Found fewer than " +
                          Num + " locked buffers for owner " +
                          (owner == null ? "null" : owner.getName()));
      cacheStatus();
      Thread.dumpStack();
      return false;
    }
    return true;
  }

  /**
   * This routine writes a buffer.  An empty buffer is written to disk
   * at once and removed from the cache.
   *
   * Caller is assumed to have write lock on the buffer
   */
  public void write (BufferableObject buffer) throws IOException {
    synchronized (buffer) {
      // An empty buffer with no write intent is unlinked, typed 0 and written at once, and its
      // free space is recorded. writeQuietly below still marks it dirty and unlocks it.
      if (!buffer.isWriteLockedIntent()) {
        if (buffer.isEmpty()) {
          // if not handling 'keep', then the buffer goes away from
          // the used queue
          removeBuffer (buffer);
          buffer.setType ((short) 0);

          try {
            bdfile.write(buffer.getNum(), buffer.getData());
          }
          catch (IOException e) {
            System.out.println ("IOException caught writing " + buffer);
            cacheStatus();
            throw e;
          }
          catch (RuntimeException e) {
            System.out.println ("Exception caught writing " + buffer);
            cacheStatus();
            e.printStackTrace();
            throw e;
          }
          realWriteCount++;
          buffer.setMustWrite(false);

          // record the region's freebytes in the freespace file
          if (fsf != null) {
            fsf.setFreebytes(buffer.getINum(), buffer.getFreebytes());
          }
        }
      }

      // testing this in case there is no freespace file
      if (fsf != null && buffer.getType() == Region.FRAGMENT_REGION) {
        fsf.setFreebytes(buffer.getINum(), buffer.getFreebytes());
      }
    }

    // mark the buffer dirty and release its locks
    writeQuietly (buffer);
  }

  /**
   * This routine writes a buffer.
   *
   * Caller is assumed to have write lock on the buffer
   *
   * Caller must guarantee that proper sync calls are done.
   */
  public void writeQuietly (BufferableObject buffer)
    throws IOException
  {
    // The caller must hold the write lock. Otherwise nothing changes and an IOException is thrown.
    if (!buffer.isWriteLocked()) {
      System.out.println ("Region " + buffer.getNum() +
                          " " + buffer.hashCode() +
                          " not locked.");
      System.out.println (buffer);
      cacheStatus();
      throw new IOException ("Region " + buffer.getNum() +
                             " " + buffer.hashCode() +
                             " not locked.");
    }

    cacheWriteCount++;

    synchronized (buffer) {
      // Marks the buffer dirty, then drops one write lock, then one read lock through free().
      buffer.setMustWrite (true);
      buffer.WriteUnlock();
      free (buffer);
    }
  }

  public static void main(String args[]) {
    boolean newFile = false;
    String filename = "cache.db";
    File f = new File(filename);
    FreespaceFile fsf;

    Cache cache;

    try {
      if (f.exists()) {
        fsf = new FreespaceFile (filename);
      }
      else {
        newFile = true;
        fsf = new FreespaceFile (filename, "rw");
        fsf.Init (128);
      }
      cache = new Cache (new Buffer (128), fsf, 5);
    }
    catch (IOException e) {
      System.out.println ("Unable to open file " + filename);
      System.out.println (e);
      return;
    }

    System.out.println (fsf);
    System.out.println (cache);

    try {
      if (newFile) {
        // writes the value n into region n at offset n * 4 after the
        // region header

        Buffer buf;

        // Region j is rewritten once for each i from j to 29, 30 - j times in all. With only 5
        // buffers this forces evictions and dirty write-backs. Region 10 gets value 10 at header +
        // 40.
        for (int i = 3; i < 30; i++) {
          for (int j = i; j >= 3; j--) {
            buf = (Buffer) cache.readAndLock (j);
            if (! cache.verifyNumLocked (1)) {
              System.out.println ("\n** Error **");
              System.out.println ("Expected to see one buffer locked");
              cache.cacheStatus();
              return;
            }
            buf.writeInt (j, Region.sizeOf() + (j * 4));
            cache.write (buf);

            if (! cache.verifyNumLocked (0)) {
              System.out.println ("\n** Error **");
              System.out.println ("Expected to see no buffers locked");
              cache.cacheStatus();
              return;
            }
          }
        }

        cache.commit();
        // The file is closed and reopened so validation reads from disk, not from this cache.
        fsf.close(0);

        System.out.println (fsf);
        System.out.println (cache);

        fsf = new FreespaceFile (filename);
        cache = new Cache (new Buffer (128), fsf, 5);
      }

      System.out.println ("\nValidating database");
      System.out.println (fsf);
      System.out.println (cache);

      // read every region back and check its value

      Buffer buf;

      for (int i = 3; i < 30; i++) {
        for (int j = i; j >= 3; j--) {
          buf = (Buffer) cache.read (j);
          if (buf.readInt (Region.sizeOf() + (j * 4)) != j) {
            System.out.println ("\n** Error **");
            System.out.println ("region " + j + " offset " +
                                (Region.sizeOf() + (j * 4)) +
                                " did not contain the value " + j);
            cache.cacheStatus();
            return;
          }
          cache.free (buf);

          if (! cache.verifyNumLocked (0)) {
            System.out.println ("\n** Error **");
            System.out.println ("Expected to see no buffers locked");
            cache.cacheStatus();
            return;
          }
        }
      }

      cache.commit();
      fsf.close(0);
    }
    catch (IOException e) {
      System.out.println ("Unable to read file " + filename);
      System.out.println (e);
    }

    System.out.println (fsf);
    System.out.println (cache);
  }
}
