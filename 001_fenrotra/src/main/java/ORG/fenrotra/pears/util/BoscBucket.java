package ORG.fenrotra.pears.util;

/**
 *
 * A class used as the mechanism for transferring mesages from the reader
 * thread to the sender thread in Bosc.
 *
 */

public class BoscBucket {
    /**
     * Instantiates a new BoscBucket object
     */
    public BoscBucket() {
    }
    /**
     * Starts false, so next() on an empty queue returns null until inputStart() is called. All
     * fields here are guarded by this object's monitor.
     */
    boolean moreInput = false;
    BoscBucketEntry head = null;
    BoscBucketEntry tail = null;

    /**
     * Method called by the reader thread to wake up any threads waiting
     * on input for a request to terminate.
     *
     */

    public synchronized void terminate() {
	notifyAll();
    }
    /**
     * Method called by the reader thread to tell request threads that
     * no more requests are coming.
     *
     */

    public synchronized void inputDone() {
	moreInput = false;
	notifyAll();
    }
    /**
     * Method called by the reader thread to tell request threads that
     * more requests are coming.
     *
     */

    public synchronized void inputStart() {
	moreInput = true;
	notifyAll();
    }
    /**
     * Method called by the sender thread to wait for reading to start
     * or some buckets to be ready for sending. Returns at once if input
     * is in progress or entries are queued.
     */

    public synchronized void waitOnInput() {
	// Waits at most once and does not loop. terminate(), inputDone() or a spurious wakeup also end
	// the wait, so callers must recheck state on return.
	if (moreInput) return;
	if (head != null) return;
	try {
	    wait();
	} catch (InterruptedException ie) {
	}
    }

    /**
     * Method used by reader to queue data for the transmittor
     *
     * @param nips an array of nip pointers
     * @param startNip the index of the first populated nip
     * @param maxNips the index of the last populated nip
     */

    public synchronized void add(Nip[] nips, int startNip, int maxNips) {

	BoscBucketEntry be = new BoscBucketEntry(nips, startNip, maxNips);
	if (head == null) {
	    head = be;

	} else {
	    // Whenever head is non-null, tail is non-null too. next() clears both together.
	    tail.next = be;
	}
	tail = be;
	notifyAll();

    }

    /**
     * Method used by transmitter to read the next batch of records to be sent
     *
     * This method will block until either input is available or otherwise
     * terminated by reader thread.
     *
     *@return next entry available to the transmission thread, or null
     * when no more input is coming
     *
     */

    public synchronized BoscBucketEntry next() {
	// Rechecks after every wake because terminate() and inputDone() wake waiters without adding
	// entries. Queued entries are still handed out after inputDone(). null is returned only when
	// the queue is empty and moreInput is false.
	while (tail == null) {
	    if (! moreInput) return null;
	    try {
		wait();
	    } catch (InterruptedException ie) {
		ie.printStackTrace();
	    }
	}

	BoscBucketEntry be = head;
	head = be.next;
	// Clearing tail with the last entry keeps add() from linking onto an entry already handed out.
	if (head == null) tail = null;
	return be;

    }

}
