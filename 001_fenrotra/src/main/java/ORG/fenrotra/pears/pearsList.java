/*
 * Walks one term's postings list an entry at a time, giving record IDs and the current entry's
 * data to restrictor and proximity checks. The constructor and clone each build a
 * MappedPostingsList from the term's post file and reset it to the term's data and postings.
 * nextRecno and getRecno move to a new entry and clear the cached restrictor bytes and extent
 * count. nextRestrictor, numExtensions and getProxInfo then read that entry, so one of those moves
 * must come first.
 */
package ORG.fenrotra.pears;

import ORG.fenrotra.Newton.db.DbOutOfSyncException;
import ORG.fenrotra.Newton.db.List;
import ORG.fenrotra.Newton.db.Prox;
import ORG.fenrotra.Newton.db.Restrictor;
import ORG.fenrotra.Newton.db.RestrictorSummary;
import ORG.fenrotra.pears.util.MappedPostingsList;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.pears.util.PostFile;
import ORG.fenrotra.pears.util.PostingsEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.BitSet;

public class pearsList implements List {
	private static final boolean debug=false;

	private pearsTerm term;
	private PostFile post;
	private PostingsEntry entry;
	private MappedPostingsList list;

	/**
	 * Extent count cached by numExtensions for the current entry, where 0 means not yet computed.
	 */
	private int number_of_extents;

	// The restrictor
	private Pointer restrictor=new Pointer();

	pearsList() {
	}

	/**
	 * Exceptions other than DbOutOfSyncException and IOException are rethrown as
	 * DbOutOfSyncException carrying only the message.
	 */
	pearsList (pearsTerm pt) throws DbOutOfSyncException, IOException {
		try {
			list = new MappedPostingsList(pt.fs.post);
			list.reset(pt.getData(), pt.getPostings());
		} catch (DbOutOfSyncException dbe) {
			throw dbe;
		} catch (IOException dbe) {
			throw dbe;
		} catch (Exception e) {
			throw new DbOutOfSyncException (e.getMessage());
		}

		term=pt;
		post=pt.fs.post;
	}

	public void addRestrictorSummary (RestrictorSummary r) {
		r.addEntry ( nextRestrictor() );
	}

	public void cleanUp() {
	}

	/**
	 * The copy gets its own MappedPostingsList reset from the term rather than sharing this list
	 * object, and checked failures become RuntimeException since clone cannot declare them.
	 */
	public Object clone () {
		pearsList ret = new pearsList();

		ret.term=term;
		ret.post=post;
                try {
                  ret.list = new MappedPostingsList(post);
                  ret.list.reset(term.getData(), term.getPostings());
                } catch (DbOutOfSyncException dbe) {
                  throw new RuntimeException(dbe.getMessage(), dbe);
                } catch (IOException dbe) {
                  throw new RuntimeException(dbe.getMessage(), dbe);
                }

		return ret;
	}

	/**
	 * p must be a pearsProx because of the cast, and the bits come from the current entry's data.
	 */
	public BitSet getProxInfo (Prox p, BitSet b) {
		if (b == null) {
			b = new BitSet();
		}

		((pearsProx)p).getProxData( entry.getData(), term.indexID, b);
		return b;
	}

	public int nextRecno () throws IOException {
		// Clear out the old values
		restrictor.length=0;
		number_of_extents=0;

		try {
		  entry=list.getNextEntry(false);
		} catch (Exception e) {
			// The full stack trace text becomes the DbOutOfSyncException message, keeping the
			// cause's details.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(baos));
			throw new DbOutOfSyncException(baos.toString());
		}

		// -1 marks the end of the postings; entry is left null, so the entry readers must not be
		// called after this.
		if (entry==null) return -1;

		return entry.getRecordID();
	}

        public int nextRecno (int setid) throws IOException {

	  // Clear out the old values
	  restrictor.length=0;
	  number_of_extents=0;

	  try {
	    entry=list.getNextEntry(setid,false);
	  } catch (Exception e) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    e.printStackTrace(new PrintStream(baos));
	    throw new DbOutOfSyncException(baos.toString());
	  }

	  if (entry==null) return -1;
          return entry.getRecordID();
	}

        /**
         * Sets the next entry number to pos-1 and then advances, so pos 5 sets it to 4 before
         * nextRecno reads.
         */
        public int getRecno(int pos) throws IOException {
	  restrictor.length=0;
          list.setNextEntryNum(pos-1);
	  return nextRecno();
	}

	public byte [] nextRestrictor() {
		// A length of 0 means the current entry's bytes are not loaded yet, so they are fetched
		// once per entry; the copy below lets callers keep the array.
		if (restrictor.length==0) {
			entry.getData (restrictor);
		}
		byte [] ret = new byte[restrictor.length];
		System.arraycopy(restrictor.data, restrictor.offset, ret, 0, restrictor.length);

		return ret;
	}

	public boolean nextRestrictorMatch(Restrictor r) {
		return r.matches ( nextRestrictor() );
	}

	public int nextRestrictorValue ( Restrictor r ) {
		return r.getValue ( nextRestrictor() );
	}

	public int numExtensions (Prox p) {
		// A positive cached count is reused, so p is only consulted once per entry.
		if (number_of_extents>0) {
			return number_of_extents;
		}

		number_of_extents = ((pearsProx)p).numExtensions( entry.getData(), term.indexID);

		return number_of_extents;
	}

	public float percentComplete () {
		return (float) 0;
	}

	public void resetList() throws IOException {
		System.out.println("We don't do pearsList.resetList() yet!");
		list.setNextEntryNum(0);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("pearsList: term=");
		sb.append(term);
		sb.append("; list=");
		sb.append(list);
		return sb.toString();
	}
}
