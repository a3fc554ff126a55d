package ORG.fenrotra.pears.util;

import ORG.fenrotra.ber.BerProperties;
import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A block file whose regions are handed out by free space. It sits on a BDAMfile and keeps, besides
 * the regions its users fill, the free bytes of every region and a set of named counters
 * (section, key) for the files built on it (IdirFile, FragmentFile, HedrFile, PostFile, IndxFile).
 * <p>
 * Layout: region 0 is the FreespaceRegion0 header (type 32) with, after it, the number of the first
 * freespace region. The freespace regions (type 33 for the first, 34 for the rest) form a chain:
 * each holds, after its region header, the number of the next one and then a part of the saved
 * state: the number of regions, the counters as BER, the regions returned while the file was open,
 * and one short of free bytes per region.
 * <p>
 * Modes: "r" reads, "rw" updates, "ju" updates through a journal (BDAMfile's ".journal" file).
 */
public class FreespaceFile
{
    public static final String INPUT = "r";
    public static final String UPDATE = "rw";
    public static final String JOURNALLED_UPDATE = "ju";
    static final int FIRST_CHAIN_OFFSET = Region0.sizeOf();
    static final int CHAIN_HEADER = Region.sizeOf() + 4;

    public BDAMfile bdfile;
    String mode;
    boolean inputMode;
    boolean loaded = false;
    boolean closed = false;
    BerProperties props = new BerProperties();
    short[] freebytes = new short[16];
    int numRegions = 0;
    /** regions with free bytes, as (free bytes << 32 | region number), smallest first */
    TreeSet free = new TreeSet();
    /** the regions that hold the saved state, in chain order */
    Vector chain = new Vector();
    /** regions given back while open; they become free when the file is next opened for update */
    Vector returned = new Vector();

    public FreespaceFile(String filename) throws IOException
    {
        this(filename, INPUT);
    }

    public FreespaceFile(String filename, String mode) throws IOException
    {
        this.mode = mode;
        inputMode = mode.equals(INPUT);
        bdfile = new BDAMfile(filename, mode);
        if (bdfile.OK()) {
            load();
            if (mode.equals(JOURNALLED_UPDATE))
                OpenJournal();
        }
    }

    /** Sets up a new, empty file with the given block size. */
    public void Init(int blocksize) throws IOException
    {
        Init(blocksize, 0);
    }

    /**
     * Sets up a new, empty file: region 0 and the first two freespace regions (1 and 2). A file
     * that already has regions is left alone.
     */
    public synchronized void Init(int blocksize, int maxregions) throws IOException
    {
        if (bdfile.OK())
            return;
        bdfile.Init((short) Region.FREESPACE_REGION_0, blocksize, maxregions);
        numRegions = 0;
        setFreebytes(new Integer(0), 0);
        for (int r = 1; r <= 2; r++) {
            setFreebytes(new Integer(r), 0);
            chain.addElement(new Integer(r));
        }
        loaded = true;
        save();
    }

    public boolean OK()
    {
        return loaded && bdfile.OK();
    }

    public boolean isInputMode()
    {
        return inputMode;
    }

    public int getBlocksize()
    {
        return bdfile.getBlockSize();
    }

    public String getFilename()
    {
        return bdfile.getFilename();
    }

    public synchronized int getNumRegions()
    {
        return numRegions;
    }

    /** Region 0 and the freespace regions of the chain. */
    public synchronized int getNumFreespaceRegions()
    {
        return 1 + chain.size();
    }

    public BerProperties getProperties()
    {
        return props;
    }

    public int getInt(String section, String key, int dflt)
    {
        String value = props.getValue(section, key);
        if (value == null)
            return dflt;
        return Integer.parseInt(value.trim());
    }

    public void put(String section, String key, int value)
    {
        props.put(section, key, String.valueOf(value));
    }

    public void put(String section, String key, Integer value)
    {
        props.put(section, key, value.toString());
    }

    /** Records the free bytes of a region; a region past the known end extends the file. */
    public synchronized void setFreebytes(Integer region, int bytes)
    {
        int r = region.intValue();
        if (r >= freebytes.length) {
            short[] bigger = new short[Math.max(r + 1, freebytes.length * 2)];
            System.arraycopy(freebytes, 0, bigger, 0, numRegions);
            freebytes = bigger;
        }
        if (r >= numRegions)
            numRegions = r + 1;
        int old = freebytes[r];
        if (old > 0)
            free.remove(new Long(key(old, r)));
        freebytes[r] = (short) bytes;
        if (bytes > 0)
            free.add(new Long(key(bytes, r)));
    }

    /** Does the region have more than n bytes free? */
    public synchronized boolean hasFreebytes(int region, int n)
    {
        return region < numRegions && freebytes[region] > n;
    }

    /**
     * Returns a region with more than n bytes free (the one with the least such room), or an
     * empty region when n asks for a whole region, or else a new region at the end of the file.
     * The region counts as full until its user records its free bytes again.
     */
    public synchronized int findFreeRegion(int n) throws IOException
    {
        int empty = getBlocksize() - Region.sizeOf();
        int want = Math.min(n, empty - 1);
        Long found = (Long) free.ceiling(new Long(key(want + 1, 0)));
        int region;
        if (found != null) {
            region = (int) (found.longValue() & 0xffffffffL);
            // An empty region may still hold what its last user left; it is handed out blank.
            if (freebytes[region] == empty)
                bdfile.write(region, blankRegion(region));
        } else {
            region = numRegions;
        }
        setFreebytes(new Integer(region), 0);
        return region;
    }

    /**
     * Takes back the region of an index node that left the index. Its cache may still write the
     * node, so the region is reused only once the file is opened for update again.
     */
    public synchronized void returnEmptyRegion(IndexNode node)
    {
        Integer region = node.getINum();
        if (!returned.contains(region))
            returned.addElement(region);
    }

    /**
     * Checks one region image against the free space recorded for it: a fragment region must have
     * at least the free bytes recorded, else space would be handed out twice.
     */
    public synchronized void validate(byte[] region) throws InvalidDatabaseObjectException
    {
        int r = Region.getNum(region);
        if (r < 0 || r >= numRegions)
            throw new InvalidDatabaseObjectException("Region " + r + " lies outside the " +
                                                     numRegions + " regions of " + getFilename());
        if (Region.getType(region) == FragmentFile.REGION && freebytes[r] > Region.getFreebytes(region))
            throw new InvalidDatabaseObjectException("Region " + r + " has " + Region.getFreebytes(region) +
                                                     " bytes free but the freespace file records " + freebytes[r]);
    }

    /** Sends updates through a journal file (the file name plus ".journal"). */
    public synchronized void OpenJournal() throws IOException
    {
        if (bdfile.journal != null)
            return;
        bdfile.OpenJournal();
        if (bdfile.journal == null)
            return;
        if (bdfile.journal.getNumRegions() == 0) {
            // a new journal: its region 0 is its own header
            bdfile.journal.write(bdfile.journal.read(0, true));
        } else {
            // the journal may hold a newer state than the file
            load();
        }
    }

    /** Whether commit leaves the journal's regions in the journal instead of copying them over. */
    public void setNoJournalCommit(boolean val)
    {
        bdfile.journalCommit = !val;
    }

    public void NoReporting()
    {
        bdfile.NoReporting();
    }

    /** Saves the free space and counters, then commits the journal (its regions are copied only when rc is 0). */
    public synchronized void commit(int rc) throws IOException
    {
        if (!inputMode)
            save();
        bdfile.commit(rc);
    }

    /**
     * Saves the free space and counters and closes the file. A journal is merged into the file
     * unless rc is above 4; then it stays beside the file.
     */
    public synchronized void close(int rc) throws IOException
    {
        if (closed)
            return;
        closed = true;
        if (!inputMode && loaded) {
            save();
            if (rc <= 4)
                bdfile.commit(0);
        }
        bdfile.close();
    }

    /** Picks up what another writer saved. */
    public synchronized void resync() throws IOException
    {
        bdfile.resync();
        load();
    }

    public synchronized String toString()
    {
        int empty = 0;
        int whole = getBlocksize() - Region.sizeOf();
        for (int r = 0; r < numRegions; r++)
            if (freebytes[r] == whole)
                empty++;
        return getFilename() + ": " + numRegions + " regions of " + getBlocksize() + " bytes, " +
            getNumFreespaceRegions() + " freespace regions, " + empty + " empty regions, " +
            free.size() + " with free space\n" + bdfile;
    }

    static long key(int bytes, int region)
    {
        return ((long) bytes << 32) | (region & 0xffffffffL);
    }

    byte[] blankRegion(int region)
    {
        byte[] b = new byte[getBlocksize()];
        System.arraycopy(bdfile.newRegion, 0, b, 0, b.length);
        Region.setNum(region, b);
        return b;
    }

    byte[] state() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] ber = new BerString(props.getDataDir()).record();
        out.writeInt(numRegions);
        out.writeInt(ber.length);
        out.write(ber);
        out.writeInt(returned.size());
        for (int i = 0; i < returned.size(); i++)
            out.writeInt(((Integer) returned.elementAt(i)).intValue());
        for (int r = 0; r < numRegions; r++)
            out.writeShort(freebytes[r]);
        out.close();
        return bytes.toByteArray();
    }

    /** Writes the state over the chain of freespace regions, growing the chain at the end of the file. */
    void save() throws IOException
    {
        int blocksize = getBlocksize();
        int room = blocksize - CHAIN_HEADER;
        // read before the chain is written: on a new file that write fills region 0 with a blank
        byte[] region0 = bdfile.read(0, true);
        byte[] state = state();
        while ((state.length + room - 1) / room > chain.size()) {
            int r = numRegions;
            setFreebytes(new Integer(r), 0);
            chain.addElement(new Integer(r));
            state = state();
        }
        for (int i = 0; i < chain.size(); i++) {
            int r = ((Integer) chain.elementAt(i)).intValue();
            byte[] b = new byte[blocksize];
            Region.setType((short) (i == 0 ? Region.MASTER_FREESPACE_REGION : Region.FREESPACE_REGION), b);
            Region.setNum(r, b);
            Region.setFreebytes((short) 0, b);
            int next = i + 1 < chain.size() ? ((Integer) chain.elementAt(i + 1)).intValue() : 0;
            Region.writeInt(next, b, Region.sizeOf());
            int from = i * room;
            if (from < state.length)
                System.arraycopy(state, from, b, CHAIN_HEADER, Math.min(room, state.length - from));
            bdfile.write(r, b);
        }
        Region0.setUpdateDate(new Date(), region0);
        Region.writeInt(((Integer) chain.elementAt(0)).intValue(), region0, FIRST_CHAIN_OFFSET);
        bdfile.write(0, region0);
    }

    /** Reads the state from the chain of freespace regions. */
    void load() throws IOException
    {
        int blocksize = getBlocksize();
        byte[] region0 = bdfile.read(0, false);
        chain.removeAllElements();
        returned.removeAllElements();
        free.clear();
        props = new BerProperties();
        numRegions = 0;
        freebytes = new short[Math.max(16, bdfile.getNumRegions())];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int r = Region.readInt(region0, FIRST_CHAIN_OFFSET); r != 0; ) {
            byte[] b = bdfile.read(r, false);
            chain.addElement(new Integer(r));
            bytes.write(b, CHAIN_HEADER, blocksize - CHAIN_HEADER);
            r = Region.readInt(b, Region.sizeOf());
        }
        int savedRegions = 0;
        Vector given = new Vector();
        if (chain.size() > 0) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            savedRegions = in.readInt();
            byte[] ber = new byte[in.readInt()];
            in.readFully(ber);
            props = new BerProperties(new DataDir(new BerString(ber)));
            for (int i = in.readInt(); i > 0; i--)
                given.addElement(new Integer(in.readInt()));
            for (int r = 0; r < savedRegions; r++)
                setFreebytes(new Integer(r), in.readShort());
        }
        if (bdfile.getNumRegions() > numRegions)
            setFreebytes(new Integer(bdfile.getNumRegions() - 1), 0);
        for (int i = 0; i < given.size(); i++) {
            if (inputMode)
                returned.addElement(given.elementAt(i));
            else
                setFreebytes((Integer) given.elementAt(i), blocksize - Region.sizeOf());
        }
        loaded = true;
    }
}
