package ORG.fenrotra.pears.util;

/**
 * 
 * Class to hold an intermediate request when passing a nip array via the
 * BoscBucket
 *
 */

public class BoscBucketEntry {

    int startNip;
    int maxNips;
    Nip[] nips;
    /**
     * Link to the next queued entry, null at the tail. Only BoscBucket.add sets it.
     */
    BoscBucketEntry next = null;

    /**
     * Instantiates an entry for a nip array. Entries are linked through
     * this.next starting at BoscBucket.head.
     *
     * @param nips nips array
     *@param startNip index of first nip in this response
     *@param maxNips index of last nip in this response
     */

    public BoscBucketEntry(Nip[] nips, int startNip, int maxNips) {
	// The array is kept by reference, so changes made to it after add() are seen by whoever takes
	// this entry.
	this.nips = nips;
	this.startNip = startNip;
	this.maxNips = maxNips;
    }
}
