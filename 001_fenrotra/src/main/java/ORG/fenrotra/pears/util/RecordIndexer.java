/*
 * Walks a record's DataDir tree alongside the indexing-rules tree and, for each matching index
 * spec, runs an IndexRoutine that adds ExtractedTerm objects to per-index tables in terms (and
 * lists in termsLists). Routines are loaded on first use and cached per rule node. The write
 * methods then copy the collected terms into a caller's Nip array, stamping each with the record
 * ID and a transaction number shared by all instances. The clear methods free terms between
 * records, so a typical cycle is IndexRecord, then write, then clear.
 */
package ORG.fenrotra.pears.util;

import ORG.fenrotra.ber.BerProperties;
import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * RecordIndexer performs the indexing of records and
 * keeps the created NIPs.
 */
public class RecordIndexer {
	/**
	 * Transaction ID.
	 */
	static int transID = 0;
    /**
     * Passed through unchanged to each routine's Index call.
     */
    BerProperties properties;
	/**
	 * Description of database.
	 */
	DBDesc dbdesc;
	/**
	 * Indexing rules for database.
	 */
	IndexingRules indexingRules;
	/**
	 * Number of NIPs written.
	 */
	int numWritten = 0;
    /**
     * Built from the data rules; adds document data to terms after tag-path indexing, supplies
     * each Nip's data, and is cleared together with terms.
     */
    LoadedRules dataRoutines;

	Vector IndexID = new Vector();
	/**
	 * Keyed by the rule node that is the child of an index spec; filled lazily by Index.
	 */
	public Hashtable indexingRoutines = new Hashtable();
	/**
	 * Maps an Integer index ID to a Hashtable of ExtractedTerm, created on demand by
	 * getIndexTerms.
	 */
	public Hashtable terms = new Hashtable();
	public Hashtable termsLists = new Hashtable();

    /**
     * @param dbdesc holds information about the database
     */
	public RecordIndexer(DBDesc dbdesc, BerProperties properties) {
		this.dbdesc = dbdesc;
        this.properties = properties;
		indexingRules = dbdesc.getIndexingRules();
        indexingRules.addQuickIndexData();
        dataRoutines = new LoadedRules(dbdesc.getDataRules());
    } //RecordIndexer(ORG.fenrotra.pears.util.DBDesc, ORG.fenrotra.ber.BerProperties)
	/**
	 * Clear out hashtables in memory.
	 */
	public void clear() {
		// Keys come from terms, so each index has a table to free; termsLists keeps its emptied
		// lists, but terms itself is emptied.
		Enumeration e = terms.keys();
		Integer indexID;
		while (e.hasMoreElements()) {
			indexID = (Integer)e.nextElement();
			clear(indexID);
		} //while
        terms.clear();
        dataRoutines.clear();
    } //clear()

	/**
	 * Clear out hashtables associated with the specified
     * indexes in memory.  If the terms found for the indexes
     * are seen again, this object acts as if the data was
     * never seen before.
	 */
	public void clear(Integer[] indexes) {
        for (int i = 0; i < indexes.length; i++)
            clear(indexes[i]);
    }

	/**
	 * Frees each term, then empties the table and any list kept for the index in termsLists.
	 */
	public void clear(Integer index) {
		Hashtable h = (Hashtable)terms.get(index);
        ExtractedTerm term;
        Enumeration e = h.elements();
		while (e.hasMoreElements()) {
			term = (ExtractedTerm)e.nextElement();
            term.free();
        }
        h.clear();
        LinkedList l = (LinkedList) termsLists.get(index);
        Iterator it;
        if (l != null) {
            it = l.iterator();
            while (it.hasNext()) {
                term = (ExtractedTerm) it.next();
                term.free();
            }
            l.clear();
        }
    }
	/**
	 * Returns the number of NIPs written.
	 */
	public int getNumWritten() {
		return numWritten;
	} //getNumWritten()


	public void IndexRecord(BerString rec) {
		IndexRecord(rec, null);
    } //IndexRecord(ORG.fenrotra.ber.BerString)

	public void IndexRecord(BerString rec, Hashtable indexIDs) {
		IndexRecord(new DataDir(rec), indexIDs);
    } //IndexRecord(ORG.fenrotra.ber.BerString, Hashtable)




	public void IndexRecord(DataDir rec) {
		IndexRecord(rec, null);
    } //IndexRecord(ORG.fenrotra.ber.DataDir)

	/**
	 * Applies only the tag-path rules; document data and non-tag-path rules are skipped.
	 */
	public void QuickIndexRecord(DataDir rec, Hashtable indexIDs) {
		IndexRecord(rec, indexingRules.tagpathTree, indexIDs);
	}

	/**
	 * Tag-path rules run first, then document data, then each non-tag-path rule against the whole
	 * record.
	 */
	public void IndexRecord(DataDir rec, Hashtable indexIDs) {
		IndexRecord(rec, indexingRules.tagpathTree, indexIDs);
        dataRoutines.doDocData(rec, terms);
        if (indexingRules.NonTagPathTree != null)
            for (DataDir ruleChild = indexingRules.NonTagPathTree.child(); ruleChild != null; ruleChild = ruleChild.next())
                Index(rec, ruleChild, indexIDs);
    } //IndexRecord(ORG.fenrotra.ber.DataDir, Hashtable)


	void IndexRecord(DataDir rec, DataDir rule, Hashtable indexIDs) {
		// For a record node of form 0, only the rule's INDEX_SPEC children are applied; there is
		// no descent.
		if (rec.form() == 0) {
			//rec is a subfield
			DataDir ruleChild;
			for (ruleChild = rule.child(); ruleChild != null; ruleChild = ruleChild.next())
				if (ruleChild.fldid() == IndexingRules.INDEX_SPEC)
					Index(rec, ruleChild, indexIDs);
        } else {
			DataDir ruleChild;

			// A constructed node first applies INDEX_SPEC rules of class 3 to itself, then
			// descends.
			for (ruleChild = rule.child(); ruleChild != null; ruleChild = ruleChild.next())
				if (ruleChild.asn1class == 3 && ruleChild.fldid == IndexingRules.INDEX_SPEC)
					Index(rec, ruleChild, indexIDs);

			DataDir recChild;
			// The inner scan relies on rule children being in ascending fldid order. With rule
			// children 10, 20 and 30, record child 15 fails 10, then stops at 20 because 15 is
			// less.
			for (recChild = rec.child(); recChild != null; recChild = recChild.next()) {
				ruleChild = rule.child();
				// When the first rule child holds QuickIndexData and reports the fldid absent, the
				// scan is skipped; with no rule children or no data, it runs.
				if (ruleChild == null || ruleChild.obj == null || ((QuickIndexData)ruleChild.obj).contains(recChild.fldid))
                    for (; ruleChild != null; ruleChild = ruleChild.next()) {
					    if (recChild.fldid == ruleChild.fldid)
						    IndexRecord(recChild, ruleChild, indexIDs);
					    else if (recChild.fldid < ruleChild.fldid)
						    break; // next record field
                    } //for
            } //for
		}
    } //IndexRecord(ORG.fenrotra.ber.DataDir, ORG.fenrotra.ber.DataDir, Hashtable)

	void Index(DataDir rec, DataDir rule, Hashtable indexIDs) {
		// The first lookup takes no lock; the second, made under the lock, ensures that only one
		// routine is loaded per rule node.
		IndexRoutine routine = (IndexRoutine) indexingRoutines.get(rule.child());
        if (routine == null) {
            synchronized (indexingRoutines) {
                routine = (IndexRoutine) indexingRoutines.get(rule.child());
                if (routine == null) {
                    int[] indexes = IndexingRules.getIndexes(rule);
                    routine = IndexingRules.LoadRoutine(rule.child(), dataRoutines, indexes, indexingRules.Stopwords);
                    routine.indexesInt = indexes;
                    indexingRoutines.put(rule.child(), routine);
                }
            }
        }
        // Lets the caller skip a routine whose indexes were already done, as judged by the routine
        // from indexIDs.
        if (routine.alreadyIndexed(indexIDs))
            return;
        // Locking the routine keeps a single cached routine from being run by two threads at once.
        synchronized (routine) {
            routine.Index(rec, terms, termsLists, properties);
        }
    } //Index(ORG.fenrotra.ber.DataDir, ORG.fenrotra.ber.DataDir, Hashtable)

	public boolean OK() {
		return (indexingRoutines != null);
    } //OK()

	public Hashtable getIndexTerms (int indexID) {
		return getIndexTerms(indexID, terms);
	}

    /**
     * Counts only the entries in the terms tables; termsLists is not included.
     */
    public int getNumNips() {
        int size = 0;
        for (Enumeration ee = terms.elements(); ee.hasMoreElements(); )
            size += ((Hashtable)ee.nextElement()).size();
        return size;
    }

	/**
	 * Synchronized on the class so two callers can't both create a table for the same index.
	 */
	public static synchronized Hashtable getIndexTerms (int indexID, Hashtable terms) {
		Integer i = new Integer(indexID);
		Hashtable t = (Hashtable)terms.get(i);
		if (t == null) {
			t = new FastIteratingHashMap();
			terms.put(i, t);
		} //if
		return t;
	} //getIndexTerms(int, Hashtable)

	public static synchronized LinkedList getTermsList(int indexID, Hashtable terms) {
        Integer i = new Integer(indexID);
        LinkedList t = (LinkedList) terms.get(i);
        if (t == null) {
            t = new LinkedList();
            terms.put(i, t);
        }
        return t;
	}

	public String toString() {
		return terms.toString();
	}

	/**
	 * The path grows by each node's fldid, with a slash between levels: for a root with fldid 1
	 * and child 5, the paths are "1" and then "1/5". Each node is tested, and the walk goes on
	 * into children whether or not it matched.
	 */
	void TraverseSubRec(DataDir rec, String tagpath, DataDir rule, char[] pattern, Hashtable indexIDs) {
		tagpath += rec.fldid();
		if (SimplePatternMatcher.matches(tagpath, pattern))
			Index(rec, rule, indexIDs);
		tagpath += "/";
		for (DataDir dir = rec.child(); dir != null; dir = dir.next())
			TraverseSubRec(dir, tagpath, rule, pattern, indexIDs);
	}

	/**
	 * The first pass only counts, so nothing is written unless everything fits. With nip.length
	 * 100, currentSize 90 and 15 terms, it returns -1. On success, the return value is the number
	 * written, not the new end position.
	 */
	public int write(Nip[] nip, int currentSize, int recordID, char nipType) {
		int size = 0;
		Hashtable h;
		Enumeration ee;
		for (ee = terms.elements(); ee.hasMoreElements(); ) {
			h = (Hashtable)ee.nextElement();
			size += h.size();
        } //for
		if ((size + currentSize) > nip.length)
			return -1;
		// Incremented once per call, so every Nip from one write shares a transaction ID.
		transID++;
		for (ee = terms.elements(); ee.hasMoreElements(); ) {
			h = (Hashtable)ee.nextElement();
            currentSize = write(nip, currentSize, recordID, nipType, h);
        } //for
		return size;
	} //write(Nip[], int, int, char)

	/**
	 * Like the method above, but limited to the listed indexes; each one is looked up in terms and
	 * its table's size is read.
	 */
	public int write(Nip[] nip, int currentSize, int recordID, char nipType, Integer[] indexes) {
		int size = 0;
		Hashtable h;
		for (int i = 0; i < indexes.length; i++) {
			h = (Hashtable)terms.get(indexes[i]);
			size += h.size();
        } //for
		if ((size + currentSize) > nip.length)
			return -1;
		transID++;
        for (int i = 0; i < indexes.length; i++) {
			h = (Hashtable)terms.get(indexes[i]);
            currentSize = write(nip, currentSize, recordID, nipType, h);
        } //for
		return size;
	} //write(Nip[], int, int, char, Integer[])

    /**
     * Fills slots starting at currentSize, reusing an existing Nip with reset and allocating one
     * only for an empty slot; returns the next free position.
     */
    private int write(Nip[] nip, int currentSize, int recordID, char nipType, Hashtable h) {
        Enumeration e = h.elements();
		ExtractedTerm term;
		while (e.hasMoreElements()) {
			term = (ExtractedTerm)e.nextElement();
            if (nip[currentSize] == null)
                nip[currentSize] = new Nip(term.term.toStringVar(), term.indexid,
                     recordID, transID, dataRoutines.getData(term), nipType);
            else
                nip[currentSize].reset(term.term.toStringVar(), term.indexid,
                     recordID, transID, dataRoutines.getData(term), nipType);
            currentSize++;
			numWritten++;
        } //while
        return currentSize;
    }

} //RecordIndexer
