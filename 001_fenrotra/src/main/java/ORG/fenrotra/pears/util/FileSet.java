/*
 * Bundles the open files of one index database: a freespace file underneath, a fragment file on
 * top of it, and header, postings and index files built on those. The main constructor opens the
 * freespace file. If that file isn't OK, it creates a new database, which requires a DBDesc. It
 * then builds the fragment, header and postings files, takes the DBDesc from the caller or from
 * header record 0, and opens the index file last with it. Instances also link into a doubly linked
 * list through next and prev.
 */
package ORG.fenrotra.pears.util;

import ORG.fenrotra.pears.Bartlett.Bartlett;

import java.io.IOException;

public class FileSet implements LinkedObject {
    public FragmentFile ff;
    public FreespaceFile fsf;
    public HedrFile hedr;
    public IndxFile indx;
    public int indexID;
    public PostFile post;
    public boolean newDatabase = false;
    /**
     * Passed straight to FreespaceFile as the mode; this mode also opens a journal on the
     * freespace file.
     */
    public final static String JOURNALLED_UPDATE = "ju";
    public final static String INPUT = "r";
    public final static String UPDATE = "rw";
    LinkedObject next = null;
    LinkedObject prev = null;
    public FileSet(int indexID, FreespaceFile fsf, FragmentFile ff,
                   HedrFile hedr, PostFile post, IndxFile indx)
    {
        this.indexID = indexID;
        this.fsf = fsf;
        this.ff = ff;
        this.hedr = hedr;
        this.post = post;
        this.indx = indx;
    }
    public FileSet(int indexID, String filename, String mode, int cacheSize,
                   DBDesc dbdesc, boolean fVerbose) throws IOException
    {
        this(indexID, filename, mode, cacheSize,
             dbdesc, fVerbose,
        	 false);
    }
    public FileSet(int indexID, String filename, String mode, int cacheSize,
                   DBDesc dbdesc, boolean fVerbose,boolean useJournal) throws IOException
    {
        this.indexID = indexID;
        try {
            fsf = new FreespaceFile(filename, mode);
        	// A journal is opened here only for a freespace file that is already OK; a newly
        	// created database gets its journal after Init below.
        	if(fsf.OK() && (mode.equals(JOURNALLED_UPDATE) || useJournal))
        		fsf.OpenJournal();
        } catch(IOException e) {
            // A database that can't be opened is an error in every mode and is never created; INPUT
            // mode reports it first.
            if(mode.equals(INPUT)) {
                System.out.println("Can't open database \""+filename+'"');
                throw e;
            }
            throw e;
        }
        // A freespace file that isn't OK is taken as a missing database. It is reopened in UPDATE
        // mode whatever mode was asked for and initialized with the DBDesc block size.
        if(!fsf.OK()) {
            if(dbdesc == null)
                throw new IOException("Must provide DBDesc to create new "+
                                      "database \""+filename+'"');
            newDatabase = true;
            fsf = new FreespaceFile(filename, UPDATE);
            if(fVerbose)
                System.out.println("Initializing database");
            try {
                fsf.Init(dbdesc.blocksize, 0);
            	if(mode.equals(JOURNALLED_UPDATE)) {
            		fsf.OpenJournal();
            	}
            } catch(IOException e) {
                System.out.println("Can't initialize database \""+filename+'"');
                throw e;
            }
        }
        try {
            // A cacheSize of -1 picks the single-argument constructors, so FragmentFile uses its
            // default of 100.
            if(cacheSize == -1) {
                ff = new FragmentFile(fsf);
            } else {
                ff = new FragmentFile(fsf, cacheSize);
            }
            hedr = new HedrFile(ff);
            // Only a newly created database has its DBDesc stored, and the header file must
            // already exist because it is passed to the call.
            if(newDatabase)
                Bartlett.saveDBDesc(dbdesc, hedr);
            post = new PostFile(ff);
        } catch(IOException e) {
            System.out.println("Can't open database \""+filename+'"');
            throw e;
        }
        // Reached with no DBDesc only for an existing database, since creation without one threw
        // above. IndxFile needs the description, so it is rebuilt from the bytes of header record
        // 0.
        if(dbdesc == null) {
            byte[] b = null;
            try {
                b = hedr.ReadByteRecord(0);
            } catch(IOException e) {
                System.out.println("Unable to load DBDesc from Hedr file!");
                throw e;
            } catch(NoSuchRecordException e) {
                System.out.println("Unable to load DBDesc from Hedr file!");
                // Wrapped so that the constructor still declares only IOException.
                throw new IOException(e.getMessage());
            }
            dbdesc = new DBDesc(b);
        }
        try {
            if(cacheSize == -1) {
                indx = new IndxFile(fsf, dbdesc);
            } else {
                indx = new IndxFile(fsf, dbdesc, cacheSize);
            }
        } catch(IOException e) {
            System.out.println("Can't open database \""+filename+'"');
            throw e;
        }
    }
    public void close() throws IOException
    {
        indx.close();
    }
    /* (non-Javadoc)
     * @see ORG.fenrotra.pears.util.LinkedObject#next()
     */
    public final LinkedObject next()
    {
        return next;
    }
    /* (non-Javadoc)
     * @see ORG.fenrotra.pears.util.LinkedObject#setNext()
     */
    public final void setNext(LinkedObject obj)
    {
        next = obj;;
    }
    /* (non-Javadoc)
     * @see ORG.fenrotra.pears.util.LinkedObject#prev()
     */
    public final LinkedObject prev()
    {
        return prev;
    }
    /* (non-Javadoc)
     * @see ORG.fenrotra.pears.util.LinkedObject#setPrev()
     */
    public final void setPrev(LinkedObject obj)
    {
        prev = obj;;
    }
    public final void setNoJournalCommit(boolean val){
    	fsf.setNoJournalCommit(val);
    }
    /**
     * The flag is set on both the index cache and the fragment cache, so waits in either layer see
     * it.
     */
    public final void setStopWaiting(boolean val){
    	indx.cache.stopWaiting = val;
    	ff.setStopWaiting(val);
    }
    public final void setWaitForever(boolean val){
    	// Passed only to the index file; the fragment file has no matching setting here.
    	indx.setWaitForever(val);
    }
    public final void setWaitTime(int waitTime){
    	indx.setWaitTime(waitTime);
    }
    public String toString(){
    	StringBuffer sb = new StringBuffer();
    	sb.append("FileSet for index ").append(indexID);
    	sb.append(", filename = ").append(fsf.getFilename());
    	return sb.toString();
    }
}
