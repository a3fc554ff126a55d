package ORG.fenrotra.pears.util;

import ORG.fenrotra.Newton.db.DbOutOfSyncException;
import ORG.fenrotra.util.BasicFileStats;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Block DA(random)ccess Manager for Files. We could call this ORG.fenrotra&#46;util or ORG.fenrotra&#46;poets. but
 *  why not just have fun with it?
 *  <p>
 *  Input mode ("r") files will only be read. Update mode ("rw") files will support both reading and writing.
 *  File access is synchronized on the underlying file, so multiple threads can be reading from the same
 *  BDAMfile at once.
 */
public class BDAMfile implements BasicFileStats {
    static final boolean MakeMain = false;
    static final boolean debugRead = false;
    static final boolean debugWrite = false;
    static Hashtable newRegions = new Hashtable();
    public final static int DEAD_BEEF=0xDeadBeef;
    public final static String INPUT = "r";
    public final static String UPDATE = "rw";
    BDAMfile journal = null;
    boolean doingCommit = false;
    boolean isClosed = false;
    boolean reporting = true;
    byte[] newRegion = null, region0 = null;
    Hashtable jht = null;
    int blocksize = 0, freeReadCount = 0, numregions = 0, startingNumRegions = 0;
    long tempTime;
    RandomAccessFile file;
    /**
     *  actual and requested file opening modes, and the file name
     *
     */
    public String actualMode, filename, mode;
    /**
     *  The total time spent in physical reads
     */
    public long readTime = 0L;
    /**
     *  The total time spent in physical writes
     */
    public long writeTime = 0L;
    /**
     *  The total time spent in seeks before writes
     */
    public long writeSeekTime = 0L;
    /**
     *  The total number of reads
     */
    public long readCount = 0L;
    /**
     *  The total number of writes
     */
    public long writeCount = 0L;
    /**
     *  Should the <code>commit</code> write to the actual file or leave it in the journal?
     *
     */
    public boolean journalCommit = true;
    /**
     *  If true, will sync() immediately after a write.
     *
     */
    public boolean syncAfterWrite = false;


    /**
     *  Create a new BDAMfile; assume mode = "r" and blocksize = 0 (try to figure it out)
     */
    public BDAMfile(String name)
            throws IOException {
        this(name, INPUT);
    }


    /**
     *  Create a new BDAMfile; assume blocksize = 0 (try to figure it out)
     */
    public BDAMfile(String name, String mode)
            throws IOException {
        this(name, mode, 0);
    }


    /**
     *  @param bsize block size; 0 means read it from region 0 of the file
     *  @exception IOException if opening or reading the file fails
     */
    private BDAMfile(String name, String mode, int bsize)
            throws IOException {
        this.filename = name;
        // Any mode other than "r" is treated as update.
        if (!mode.equals(INPUT)) {
            mode = UPDATE;
        }
        this.mode = mode;
        try {
            File f=new File(name);
            // A missing file is looked up on the context class loader. In update mode, if there is
            // no such resource the named file is created.
            if (!f.exists()) {
                Thread t=Thread.currentThread();
                ClassLoader cl=t.getContextClassLoader();
                URL url=cl.getResource(name);
                if (url==null) {
                    if (mode.equals(INPUT)) {
                        throw new IOException("Couldn't find "+name+" on the classpath");
                    }
                } else {
                    String filename=url.getFile();
                    f=new File(filename);
                }
            }
            file = new RandomAccessFile(f, mode);
            actualMode = mode;
        } catch (IOException e) {
            // In input mode an open failure is swallowed. file stays null and numregions stays 0,
            // so OK() returns false.
            if (mode.equals(INPUT)) {
                return;
            }
            throw e;
        }
        // A file too short for a region 0 header is left with blocksize 0 and no regions. Init is
        // expected to set it up.
        if (file.length() < Region0.sizeOf()) {
            return;
        }
        region0 = new byte[ Region0.sizeOf() ];
        try {
            file.readFully(region0);
        } catch (IOException e) {
            if (mode.equals(INPUT)) {
                throw e;
            }
        }
        // The header is read first only to learn the block size when none was given.
        if (bsize == 0) {
            blocksize = Region0.getBlocksize(region0);
        } else {
            blocksize = bsize;
        }
        region0 = new byte[blocksize];
        try {
            file.seek(0);
            file.readFully(region0);
        } catch (IOException e) {
            if (mode.equals(INPUT)) {
                throw e;
            }
        }
        // A partial trailing block is not counted. For example, 10000 bytes at blocksize 4096
        // gives 2 regions.
        startingNumRegions = numregions = (int) (file.length() / blocksize);
        // Only update mode needs the blank template used for reads and writes past the end. It is
        // built once per block size and shared through the static table. The header comes first,
        // then DEAD_BEEF fill.
        if (mode.equals(UPDATE)) {
            Integer iBlocksize = new Integer(blocksize);
            newRegion = (byte[]) newRegions.get(iBlocksize);
            if (newRegion == null) {
                newRegion = new byte[blocksize];
                newRegions.put(iBlocksize, newRegion);
                Region.setType((short) 0, newRegion);
                int freebytes = blocksize - Region.sizeOf();
                Region.setFreebytes((short) freebytes, newRegion);
                for (int i = 0; i < freebytes; i += 4) {
                    Region.writeInt(DEAD_BEEF, newRegion, Region.sizeOf() + i);
                }
            }
        }
        BasicFileStats.fileStatsObjectTable.addElement(this);
    }


    /**
     *  Close the physical files backing the BDAMfile. If no more access is required for this file, make sure to call
     *  close to avoid wasting file descriptors.
     *
     */
    public void close()
            throws IOException {
        // Repeated calls do nothing.
        if (isClosed) {
            return;
        }
        isClosed = true;
        if (file != null) {
            file.close();
        }
        file = null;
        // In update mode a non-empty journal keeps its map on disk. An empty journal file is
        // deleted.
        if (jht != null) {
            if (!jht.isEmpty()) {
                if (mode.equals(UPDATE)) {
                    saveHashtable();
                }
                journal.close();
            } else {
                if (journal.file != null) {
                    journal.close();
                    if (mode.equals(UPDATE)) {
                        File journalFile = new File(journal.filename);
                        journalFile.delete();
                    }
                }
            }
            jht = null;
        }
        BasicFileStats.fileStatsObjectTable.removeElement(this);
    }


    /**
     *  User-initiated commit of the journal into the database file. Ignored if there's no journal open or it is
     *  empty.
     *
     *@param rc the journal regions are copied into the database file only when this is 0
     */
    public void commit(int rc)
            throws IOException {
        if ((jht == null) || (jht.size() == 0)) {
            return;
        }
        int i, numMoved = 0;
        doingCommit = true;
        // With journalCommit off, only the map is saved, and the regions stay in the journal.
        if (!journalCommit) {
            // save the journal's region map into the journal file
            saveHashtable();
            // and leave;
            doingCommit = false;
            return;
        }
        // the main file must be reopened for update
        if (actualMode != "rw") {
            file.close();
            file = new RandomAccessFile(filename, mode);
            actualMode = "rw";
        }
        if (rc == 0) {
            // The full map goes to the journal file before any region is removed from jht or
            // copied.
            saveHashtable();
            byte[] buffer = new byte[blocksize];
            int num = startingNumRegions, size = jht.size();
            if (reporting) {
                System.out.println(
                        "Committing " + size + " journal regions "
                         + "to the database on " + new Date());
            } else {
                System.out.println(
                        "Committing " + size + " journal regions "
                         + "to the database");
            }
            Integer[] keys = new Integer[size];
            Enumeration e = jht.keys();
            for (i = 0; i < size; i++) {
                keys[i] = (Integer) e.nextElement();
            }
            // Sorted so that appended regions are written in ascending order, with each one
            // extending the file by one block. Region numbers below num are handled only after
            // every new region is in place.
            Arrays.sort(keys);
            // First, copy all regions with numbers beyond the current
            // database file size (ie, just adding to the end of the file)
            // Region types counted: 32 = FreespaceRegion0 (fr0),
            // 33 = MasterFreespaceRegion (mfr), 34 = FreespaceRegion (fr),
            // 35 = IndirectionRegion (ir), 36 = IndirectionMap (im),
            // 37 = FragmentRegion (frag), anything else = index
            int fromCacheCount = 0, index = 0, frag = 0, im = 0, ir = 0, fr = 0, mfr = 0, fr0 = 0;
            // All regions beyond the starting file size are appended first, so existing data is
            // untouched until the second phase. Since keys are sorted, the inner loop consumes
            // every remaining key once the first one at or above num is reached.
            for (i = 0; i < size; i++) {
                int key = keys[i];
                if (key >= num) {
                    if (reporting) {
                        System.out.println("Adding " + (size - i) + " regions to the database");
                    }
                    for (; i < size; i++) {
                        Object val = jht.remove(keys[i]);
                        byte[] b;
                        if (val instanceof Integer) {
                            journal.read((Integer) val, buffer, false);
                            b = buffer;
                        } else {
                            b = ((BufferableObject) val).getData();
                            fromCacheCount++;
                        }
                        switch (Region.getType(b)) {
                            case Region.FREESPACE_REGION_0:
                                fr0++;
                                break;

                            case Region.MASTER_FREESPACE_REGION:
                                mfr++;
                                break;

                            case Region.FREESPACE_REGION:
                                fr++;
                                break;

                            case Region.INDIRECTION_REGION:
                                ir++;
                                break;

                            case Region.INDIRECTION_MAP:
                                im++;
                                break;

                            case Region.FRAGMENT_REGION:
                                frag++;
                                break;

                            default:
                                index++;
                                break;

                        }
                        // Goes straight to the main file because doingCommit is set. The target
                        // region number is read from the buffer itself, not from the key. The
                        // buffer is reused for the next journal read, so it must be written before
                        // the loop moves on.
                        write(b);
                        numMoved++;
                        // Progress is printed every 10000 regions moved.
                        if (numMoved % 10000 == 0) {
                            System.out.print(numMoved + " ");
                        }
                    }
                }
            }
            if (reporting) {
                System.out.println("Journal statistics (new regions): \n" +
                "\tFreespaceRegion0.......".concat(String.valueOf(fr0)) +
                "\n\tMasterFreespaceRegion..".concat(String.valueOf(mfr)) +
                "\n\tFreespaceRegion........".concat(String.valueOf(fr)) +
                "\n\tIndirectionRegion......".concat(String.valueOf(ir)) +
                "\n\tIndirectionMap.........".concat(String.valueOf(im)) +
                "\n\tFragmentRegion.........".concat(String.valueOf(frag)) +
                "\n\tIndex..................".concat(String.valueOf(index)));
            }
            // Second, copy all regions numbered less than the current
            // database file size (ie, overwriting old data)
            if (reporting) {
                System.out.println("Entering critical commit code");
            }
            index = 0;
            frag = 0;
            im = 0;
            ir = 0;
            fr = 0;
            mfr = 0;
            fr0 = 0;
            // Overwrites regions that existed before the journal was opened. An interruption here
            // leaves the main file partly updated.
            for (i = 0; i < size; i++) {
                int key = keys[i];
                if (key >= num) {
                    break;
                }
                Object val = jht.remove(keys[i]);
                byte[] b;
                if (val instanceof Integer) {
                    journal.read((Integer) val, buffer, false);
                    b = buffer;
                } else {
                    b = ((BufferableObject) val).getData();
                    fromCacheCount++;
                }
                switch (Region.getType(b)) {
                    case Region.FREESPACE_REGION_0:
                        fr0++;
                        break;

                    case Region.MASTER_FREESPACE_REGION:
                        mfr++;
                        break;

                    case Region.FREESPACE_REGION:
                        fr++;
                        break;

                    case Region.INDIRECTION_REGION:
                        ir++;
                        break;

                    case Region.INDIRECTION_MAP:
                        im++;
                        break;

                    case Region.FRAGMENT_REGION:
                        frag++;
                        break;

                default:
                        index++;
                        break;

                }
                write(b);
                numMoved++;
                if (numMoved % 10000 == 0) {
                    System.out.print(numMoved + " ");
                }
            }
            if (reporting) {
                System.out.println("Critical section complete");
                System.out.println("Journal statistics (old regions): \n" +
                "\tFreespaceRegion0.......".concat(String.valueOf(fr0)) +
                "\n\tMasterFreespaceRegion..".concat(String.valueOf(mfr)) +
                "\n\tFreespaceRegion........".concat(String.valueOf(fr)) +
                "\n\tIndirectionRegion......".concat(String.valueOf(ir)) +
                "\n\tIndirectionMap.........".concat(String.valueOf(im)) +
                "\n\tFragmentRegion.........".concat(String.valueOf(frag)) +
                "\n\tIndex..................".concat(String.valueOf(index)));
            }
            System.out.println(fromCacheCount + " regions gotten from cache");
        }
        // Runs even when rc is nonzero, so in that case the journal contents are dropped without
        // being copied.
        purgeJournal();
        doingCommit = false;
    }


    /**
     *  Gets the filename attribute of the BDAMfile object
     *
     *@return    The filename value
     */
    public String getFilename() {
        return filename;
    }


    /**
     *  Returns the number of regions (of specified blocksize) in the file. Calculated at open time and updated as
     *  regions are written.
     *
     */
    public int getNumRegions() {
        return numregions;
    }


    /** Stat overrides */

    public long getReadCount() {
        return readCount;
    }
    public long getWriteCount() {
        return writeCount;
    }
    public long getTotalReadTime() {
        return readTime;
    }
    public long getTotalWriteTime() {
        return writeTime;
    }
    public int getBlockSize() {
        return blocksize;
    }


    /**
     *  <code>Init</code> sets up region 0 and the block size of a file that has no regions yet; it does nothing
     *  otherwise. The parameter <code>maxregions</code> is only passed on to the journal.
     *
     */
    void Init(short type, int blocksize, int maxregions)
            throws IOException {
        // Does nothing once the file has regions. The block size is capped because it is stored as
        // a short in the header.
        if (numregions == 0) {
            if (blocksize > Short.MAX_VALUE) {
                throw new IOException("blocksize of " + blocksize + " must be <= " + Short.MAX_VALUE);
            }
            // Nothing is written to disk here. A read of region 0 with write intent hands back
            // this header for the caller to write.
            region0 = new byte[blocksize];
            Region0.setType(type, region0);
            Region0.setFreebytes((short) (blocksize - Region0.sizeOf()), region0);
            Region0.setNum(0, region0);
            Region0.setBlocksize((short) blocksize, region0);
            Date date = new Date();
            Region0.setCreationDate(date, region0);
            Region0.setUpdateDate(date, region0);
            byte[] data = new byte[blocksize - Region0.sizeOf()];
            this.blocksize = blocksize;
            Integer iBlocksize = new Integer(blocksize);
            newRegion = (byte[]) newRegions.get(iBlocksize);
            if (newRegion == null) {
                newRegion = new byte[blocksize];
                newRegions.put(iBlocksize, newRegion);
                Region.setType((short) 0, newRegion);
                int freebytes = blocksize - Region.sizeOf();
                Region.setFreebytes((short) freebytes, newRegion);
                for (int i = 0; i < freebytes; i += 4) {
                    Region.writeInt(DEAD_BEEF, newRegion, Region.sizeOf() + i);
                }
            }
            if (journal != null) {
                journal.Init(type, blocksize, maxregions);
            }
        }
    }


    /** suppress the dated and statistics output of commit */

    public void NoReporting() {
        reporting = false;
    }


    /**
     *  Returns true if the file is open and contains at least one region.
     */
    public boolean OK() {
        // A closed file, a failed input-mode open and an empty file all report false.
        if (isClosed) {
            return false;
        }
        return (numregions > 0);
    }


    /**
     *  Opens a file with the name filename + ".journal"
     *
     */
    public void OpenJournal()
            throws IOException {
        OpenJournal(filename + ".journal");
    }


    /**
     *  Opens the journal file and loads its region map; the main file is then reopened read only.
     *
     *@param  journalName name of the journal file
     */
    public void OpenJournal(String journalName)
            throws IOException {
        try {
            File f=new File(journalName);
            if (!f.exists() && mode.equals(INPUT)) {
                return;
            }
            journal = new BDAMfile(journalName, mode, blocksize);
            // A new or empty journal is set up only in update mode; the caller writes its header
            // as region 0 (FreespaceFile.OpenJournal). In input mode jht stays null, so reads go
            // straight to the main file.
            if (!journal.OK()) {
                if (mode.equals(UPDATE)) {
                    journal.Init((short) 0, blocksize, 0);
                    jht = new Hashtable(30029);
                }
                return;
            }
            int num;
            journal.file.seek(journal.file.length() - 4);
            num = journal.file.readInt();
            journal.numregions = num;
            if (num < 30029) {
                // Each pair maps a main-file region number to the journal region that holds its
                // newest contents. The map sits right after the journal's last region, and the
                // journal's region count is kept in the file's final 4 bytes. Region 0 of the
                // journal is its own header and has no pair, so a count of num means num - 1
                // pairs.
                jht = new Hashtable(30029);
            } else {
                jht = new Hashtable(510509);
            }
            journal.file.seek((long) journal.numregions * (long) blocksize);
            int i, key, val;
            for (i = 1; i < num; i++) {
                key = journal.file.readInt();
                val = journal.file.readInt();
                jht.put(new Integer(key), new Integer(val));
            }
        } catch (IOException e) {
            System.out.println("Caught an IOException on the journal file");
            e.printStackTrace();
            throw e;
        }
        // reopen the main file read only
        file.close();
        file = new RandomAccessFile(filename, INPUT);
        actualMode = INPUT;
    }


    /**
     *  Remove all committed items from the journal.
     *
     */
    public void purgeJournal() {
        try {
            byte[] regionZeroHeader = new byte[Region0.sizeOf()];
            // Region 0 is kept and the count is reset to 1. The file is not truncated, so the next
            // saveHashtable writes the map starting right after region 0.
            journal.numregions = 1;
            jht.clear();
            journal.file.seek(journal.file.length() - 4);
            journal.file.writeInt(1);
        } catch (IOException e) {
            System.out.println("*** I/O Exception while purging journal ***");
        }
    }


    /**
     *  Reads from the file (copies into a new buffer) and returns an array of bytes
     *
     *@param  writeIntent is user intending to modify the region?
     *@return             The region contents
     */
    public byte[] read(int region_num, boolean writeIntent)
            throws IOException {
        return read(new Integer(region_num), writeIntent);
    }


    /**
     *  Reads from the file (copies into a new buffer) and returns an array of bytes
     *
     *@param  writeIntent is user intending to modify the region?
     *@return             The region contents
     */
    public byte[] read(Integer region_num, boolean writeIntent)
            throws IOException {
        byte[] buffer = new byte[blocksize];
        return read(region_num, buffer, writeIntent);
    }


    /**
     *  Reads from the file (copies into the supplied buffer) and returns the passed-in array of bytes
     *
     *@param  buffer      the buffer to write into
     *@param  writeIntent is user intending to modify the region?
     *@return             The region contents
     */
    public byte[] read(int region_num, byte[] buffer, boolean writeIntent)
            throws IOException {
        return read(new Integer(region_num), buffer, writeIntent);
    }


    /**
     *  Reads from the file (copies into the supplied buffer) and returns the passed-in array of bytes
     *
     *@param  buffer      the buffer to write into
     *@param  writeIntent is user intending to modify the region?
     *@return             The region contents
     */
    public byte[] read(Integer regionNum, byte[] buffer, boolean writeIntent)
            throws IOException {
        int region_num = regionNum.intValue();
        if (jht != null) {
            Object obj = jht.get(regionNum);
            Integer realRegionnum;
            // A cached object is replaced by its journal region number, and the read is served
            // from the journal.
            if ((obj != null) && (obj instanceof BufferableObject)) {
                BufferableObject b = (BufferableObject) obj;
                realRegionnum = b.getJournalRegionNum();
                // replace the cached object by its journal region number
                jht.put(regionNum, realRegionnum);
            } else {
                realRegionnum = (Integer) obj;
            }
            if (realRegionnum != null) {
                return journal.read(realRegionnum, buffer, writeIntent);
            }
        }
        // Past the end, a region can be read only in update mode with write intent. Nothing is
        // read from disk: region 0 comes from the in-memory header and any other region from the
        // shared blank template, stamped with the requested number.
        if (region_num >= numregions) {
            if (!mode.equals(UPDATE) || !writeIntent) {
                throw new DbOutOfSyncException("Read beyond end of file: region=" + region_num);
            }
            if (region_num == 0) {
                System.arraycopy(region0, 0, buffer, 0, blocksize);
            } else {
                System.arraycopy(newRegion, 0, buffer, 0, blocksize);
            }
            Region.setNum(region_num, buffer);
            freeReadCount++;
        } else {
            // Seek and read are done under one lock so that another thread cannot move the file
            // pointer between them.
            synchronized (file) {
                try {
                    // The long cast keeps the offset from overflowing. For example, 600000 * 4096
                    // = 2457600000, which is above Integer.MAX_VALUE.
                    file.seek((long) region_num * blocksize);
                    readCount++;
                    long readStart = System.currentTimeMillis();
                    file.readFully(buffer);
                    readTime += System.currentTimeMillis() - readStart;
                } catch (EOFException e) {
                    System.out.println("Trying to read beyond end of file: " + "region_num=" + region_num + ", numregions=" + numregions);
                    throw e;
                }
            }
        }
        return buffer;
    }


    /**
     *  reset stat variables to zero
     */
    public void resetStats() {
        writeCount = readCount = writeTime = readTime = 0L;
    }


    /** Recomputes the number of regions from the current file length. */

    public void resync()
            throws IOException {
        // As at open time, a partial trailing block is not counted.
        numregions = (int) (file.length() / blocksize);
    }


    /**
     *  used to write the journal hashtable, followed by the journal's region count, into the (journal) file
     *
     */
    private void saveHashtable()
            throws IOException {
        Enumeration enumer = jht.keys();
        journal.file.seek((long) journal.numregions * (long) blocksize);
        while (enumer.hasMoreElements()) {
            Integer key = (Integer) enumer.nextElement();
            journal.file.writeInt(key.intValue());
            Object value = jht.get(key);
            if (value instanceof Integer) {
                journal.file.writeInt(((Integer) value).intValue());
            } else {
                BufferableObject b = (BufferableObject) value;
                Integer jn = b.getJournalRegionNum();
                journal.file.writeInt(jn.intValue());
            }
        }
        // If an older, longer map left more than 4 bytes after the new pairs, the count goes in
        // the final 4 bytes, where OpenJournal reads it. Otherwise it is written right after the
        // pairs.
        if ((journal.file.length() - journal.file.getFilePointer()) > 4) {
            journal.file.seek(journal.file.length() - 4);
        }
        journal.file.writeInt(journal.numregions);
    }


    /**
     *  @return a description of this BDAMfile's size and statistics, including the journal's
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(filename).append(" contains ").append(numregions).append(" regions of ").append(blocksize).append(" bytes.\n");
        sb.append("    ").append(readCount).append(" reads (").append(freeReadCount).append(" free) and ").append(writeCount).append(" writes.");
        if (jht != null) {
            sb.append("\nJournal File:\n").append(journal);
        }
        return sb.toString();
    }


    /**
     *  this is invoked when using the journal file
     *
     *@param  b  the cached object for the region
     */
    void useFromCache(BufferableObject b) {
        if (jht == null) {
            return;
        }
        Integer regionnum = b.getINum();
        Object obj = jht.get(regionnum);
        // Only regions already in the journal are linked. The cached object remembers its journal
        // number so saveHashtable and read can still find the slot.
        if ((obj != null) && (obj instanceof Integer)) {
            Integer realRegionnum = (Integer) obj;
            b.setJournalRegionNum(realRegionnum);
            // map the region to the cached object instead of its journal region number
            jht.put(regionnum, b);
        }
    }


    /**
     *  Write a region (buffer) to the file. File access is synchronized to preserve data integrity.
     *
     *@param  buffer the region from which to extract the region number
     */
    public void write(byte[] buffer)
            throws IOException {
        write(new Integer(Region.getNum(buffer)), buffer);
    }


    /**
     *  Write a region (buffer) to the file. File access is synchronized to preserve data integrity.
     *
     *@param  buffer the region contents
     */
    public void write(int regionnum, byte[] buffer)
            throws IOException {
        write(new Integer(regionnum), buffer);
    }


    /**
     *  Write a region (buffer) to the file. File access is synchronized to preserve data integrity.
     *
     *@param  buffer the region contents
     */
    public void write(Integer regionNum, byte[] buffer)
            throws IOException {
        // With no journal, or while committing, the region goes directly to the main file. The
        // file is reopened if close() cleared it.
        if ((jht == null) || doingCommit) {
            if (file == null) {
                file = new RandomAccessFile(filename, mode);
            }
            synchronized (file) {
                int regionnum = regionNum.intValue();
                if (regionnum >= numregions) {
                    // Regions between the old end and regionnum are written as blank template
                    // blocks, each stamped with its own number.
                    if (regionnum > numregions) {
                        // skipped blocks -- this offset lies fallow
                        try {
                            file.seek((long) numregions * blocksize);
                        } catch (IOException e) {
                            System.out.println("Error in BDAMfile.write trying" + " to do seek: filename=" + filename + ", numregions=" + numregions + ", blocksize=" + blocksize);
                            throw e;
                        }
                        // The template is shared by every instance with the same block size, and
                        // setNum changes it, so stamping and writing happen under its lock. During
                        // a commit the gap blocks are only skipped, not written.
                        synchronized (newRegion) {
                            for (int i = numregions; i < regionnum; i++) {
                                Region.setNum(i, newRegion);
                                if (jht == null) {
                                    writeCount++;
                                    file.write(newRegion);
                                    if (syncAfterWrite) {
                                        file.getFD().sync();
                                    }
                                }
                            }
                        }
                    }
                    // increment numregions ONLY at a valid seek point
                    numregions = regionnum + 1;
                }
                // Seek time is added as end minus start by subtracting the start time first.
                writeSeekTime -= System.currentTimeMillis();
                try {
                    file.seek((long) regionnum * blocksize);
                } catch (IOException e) {
                    System.out.println("Error in BDAMfile.write trying" + " to do seek: filename=" + filename + ", regionnum=" + regionnum + ", blocksize=" + blocksize);
                    throw e;
                }
                writeSeekTime += System.currentTimeMillis();
                writeCount++;
                long tempTime = System.currentTimeMillis();
                file.write(buffer);
                if (syncAfterWrite) {
                    file.getFD().sync();
                }
                writeTime += System.currentTimeMillis() - tempTime;
            }
            return;
        }
        // if we get here, we're using a journal
        Object obj = jht.get(regionNum);
        Integer realRegionnum;
        if ((obj != null) && (obj instanceof BufferableObject)) {
            BufferableObject b = (BufferableObject) obj;
            realRegionnum = b.getJournalRegionNum();
            // replace the cached object by its journal region number
            jht.put(regionNum, realRegionnum);
        } else {
            realRegionnum = (Integer) obj;
        }
        if (realRegionnum == null) {
            // A new journal slot is taken at the journal's current end, under the journal's lock
            // so two threads cannot claim the same slot. journal.write then advances
            // journal.numregions.
            synchronized (journal) {
                realRegionnum = new Integer(journal.numregions);
                jht.put(regionNum, realRegionnum);
                journal.write(realRegionnum, buffer);
            }
        } else {
            journal.write(realRegionnum, buffer);
        }
    }


    public static void main(String[] args) {
        System.out.println("No main() method for this class");
    }
}
