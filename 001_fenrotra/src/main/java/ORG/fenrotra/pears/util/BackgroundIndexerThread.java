/*
 * Runs a worker thread that takes entries from a shared indexer bucket and indexes each record
 * with a routine picked by its rule's child. Routines are loaded on first use and cached in a
 * table shared by every caller of Index, and found terms go into the terms table passed in. When
 * the bucket is empty, the thread flags itself idle and blocks until input arrives.
 */
package ORG.fenrotra.pears.util;

import ORG.fenrotra.ber.BerProperties;
import ORG.fenrotra.ber.DataDir;

import java.util.Hashtable;

class BackgroundIndexerThread extends Thread {
    IndexerBucket indexerBucket;
    IndexingRules indexingRules;
    LoadedRules dataRoutines;
    BerProperties properties;
    public boolean terminate = false;
    public boolean inputDone = false;
    private Hashtable terms;

    Hashtable indexingRoutines = new Hashtable();

    public BackgroundIndexerThread(IndexerBucket indexerBucket, IndexingRules indexingRules, LoadedRules dataRoutines, BerProperties properties, Hashtable terms) {
        this.indexerBucket = indexerBucket;
        this.indexingRules = indexingRules;
        this.dataRoutines = dataRoutines;
        this.properties = properties;
        this.terms = terms;
    }

    public void run() {
        // terminate is checked once per pass, so a thread blocked in waitOnInput sees it only
        // after that call returns.
        while(!terminate) {
            IndexerBucketEntry entry = indexerBucket.next();
            if(entry != null) {
                Index(entry.rec, entry.rule, entry.indexIDs);
            }
            else {
                // inputDone stays true only while this thread waits for more entries.
                inputDone = true;
                indexerBucket.waitOnInput();
                inputDone = false;
            }
        }
    }

    void Index(DataDir rec, DataDir rule, Hashtable indexIDs) {
        IndexRoutine routine = (IndexRoutine)(indexingRoutines.get(rule.child()));
        if(routine==null) {
            synchronized(indexingRoutines) {
                // A second lookup under the lock keeps two threads from loading the same routine
                // twice.
                routine = (IndexRoutine)(indexingRoutines.get(rule.child())); //try again
                if(routine == null) {
                    int[] indexes = IndexingRules.getIndexes(rule);
                    routine = IndexingRules.LoadRoutine(rule.child(), dataRoutines, indexes, indexingRules.Stopwords);
                    routine.indexesInt = indexes;
                    indexingRoutines.put(rule.child(), routine);
                }
            }
        }

        // Records whose index IDs the routine reports as done are skipped.
        if(routine.alreadyIndexed(indexIDs)) return;

        routine.Index(rec, terms, properties);
    }
}
