package ORG.fenrotra.pears.util;

import ORG.fenrotra.Newton.db.DbOutOfSyncException;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The Bosc updates the database from a set of NIP's, adding and removing
 * postings and index terms in the .pdb file.
 */
public class Bosc extends Thread {

	/** debug flag */
	static final boolean debug = false;

	/** paranoid flag */
	static final boolean paranoid = false;

	/** flag to indicate a terminal error condition */
	static boolean boscBlewUp = false;

	/** this flag indicates whether or not to debug */
	public boolean fDebug = false;

	/** this flag indicates whether to report the Bosc status */
	public boolean reporting = true;

	/**
	 * this flag indicates whether to force new lines for status report updates
	 * rather than overlaying each report
	 */
	public boolean fForceNewLines = false;

	/** time the run started */
	long start;

	/** driver used to output run statistics */
	DBReporter dbr = null;

	/** used to format numbers */
	DecimalFormat df = new DecimalFormat();

	/** file sets */
	FastIteratingHashMap files;

	/** current file set */
	FileSet fs = null;

	/** a set of posting lists */
	Hashtable lists = new Hashtable();

	/** the index workspace */
	IndexWorkSpace ws;

	/** the number of bad NIPS found */
	int badNips = 0;

	/** the debug index ID (1) */
	int debugIndexID = 1;

	/** the number of nips deleted from the postings lists */
	int deleteNips = 0;

	/** the number of nips ignored */
	int ignoreCount = 0;

	/** the number of NIPS inserted into the postings lists */
	int insertNips = 0;

	/** the last index ID */
	int lastIndexID = -1;

	/** the current maximum number of nips */
	int maxNips;

	/** the index of the nip being processed */
	int nipNum;

	/** number of terms deleted from the index */
	int numDeleted = 0;

	/** number of terms deleted from the current index file */
	int numDeleteIndexTerms = 0;

	/** number of terms updated postings list in the index */
	int numInIndex = 0;

	/** number of terms updated postings list in the postings */
	int numInPost = 0;

	/** number of terms added to the index */
	int numNew = 0;

	/** number of new terms */
	int numNewIndexTerms = 0;

	/** number of terms */
	int numTerms = 0;

	/** the number of postings found */
	int postingsCount;

	/** the return code */
	int rc = -1;

	/** the starting nip index */
	int startNip = 0;

	/** an Integer with value 0 */
	Integer integer0 = new Integer(0);

	/** the current postings list */
	MappedPostingsList postingsList = null;

	/** current set of NIPS */
	Nip[] nip;

	/** current Debug term */
	String debugTerm = null;

	/** the thread name */
	String threadName;

	/** the Bosc bucket */
	public BoscBucket boscBucket = null;

	/**
	 * Create a Bosc for a single range of nips
	 * 
	 * @param nip
	 *            the set of nips to be processed
	 * @param startNip
	 *            the start nip index
	 * @param maxNips
	 *            the maximum number of nips
	 * @param files
	 *            the corresponding file set
	 */
	public Bosc(Nip[] nip, int startNip, int maxNips, FastIteratingHashMap files) {
		// The thread is placed in the root thread group.
		super(parent(), "Bosc");
		this.nip = nip;
		this.maxNips = maxNips;
		this.startNip = startNip;
		this.files = files;
		boscBucket = new BoscBucket();
		boscBucket.add(nip, startNip, maxNips);
		// run handles this one range and returns when the bucket is empty.
		justOneThread = true;
		dbr = new DBReporter(files);

		// Every key in files must be an Integer, or the cast throws. fs and postingsList are left
		// on the last entry enumerated.
		for (Enumeration enumer = files.keys(); enumer.hasMoreElements();) {
			Integer indexID = (Integer) enumer.nextElement();
			fs = (FileSet) files.get(indexID);
			postingsList = new MappedPostingsList(fs.post);
			lists.put(indexID, postingsList);
		}
		// The pattern gives two decimals and no forced leading digit; 500 ms formats as ".50".
		df.applyPattern("###.00");
		// Only this constructor marks the thread as a daemon, so the JVM may exit without waiting
		// for it.
		setDaemon(true);
	}

	/**
	 * Create a Bosc that takes its work from a bucket
	 * 
	 * @param nip
	 *            the set of nips to be processed
	 * @param bucket
	 *            the bucket supplying the nips
	 * @param files
	 *            the corresponding file set
	 */
	public Bosc(Nip[] nip, BoscBucket bucket, FastIteratingHashMap files) {
		super(parent(), "Bosc");
		this.nip = nip;
		maxNips = -1;
		startNip = -1;
		this.files = files;
		boscBucket = bucket;
		terminate = false;
		dbr = new DBReporter(files);

		for (Enumeration enumer = files.keys(); enumer.hasMoreElements();) {
			Integer indexID = (Integer) enumer.nextElement();
			fs = (FileSet) files.get(indexID);
			postingsList = new MappedPostingsList(fs.post);
			lists.put(indexID, postingsList);
		}
		df.applyPattern("###.00");
	}

	/**
	 * Close the postings list of each file set
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		for (Enumeration enumer = this.files.keys(); enumer.hasMoreElements();) {
			Integer indexID = (Integer) enumer.nextElement();
			postingsList = (MappedPostingsList) lists.get(indexID);
			postingsList.close();
		}
	}

	/**
	 * Wait for the current job complete. Waits until this Bosc notifies that
	 * its job is complete
	 */
	synchronized public void waitForBoscDone() {
		// Returning when the job is already done keeps a signal sent before this call from being
		// missed.
		if (boscDone)
			return;
		do {
			try {
				wait();
				break;
			} catch (InterruptedException ie) {
				// After an interrupt, waiting resumes unless a Bosc has failed.
				if (boscBlewUp)
					break;
			}
		} while (true);
	}

	/**
	 * Wait for input from the bucket.
	 */
	private void waitOnInput() {
		boscBucket.waitOnInput();
		// boscDone is cleared only once input arrives, so a later waitForBoscDone blocks until the
		// next signal.
		boscDone = false;
	}

	/**
	 * Notify all waiting threads (waiting for the current job to complete) that
	 * its job is complete
	 */
	synchronized public void signalBoscDone() {
		boscDone = true;
		notifyAll();
	}

	/**
	 * Get the Bosc return code ( 0 means everything OK )
	 * 
	 * @return the status code
	 */
	public int getStatusCode() {
		return rc;
	}

	/**
	 * Reset the status code to -1
	 */
	public void resetStatusCode() {
		rc = -1;
	}

	/**
	 * Does nothing.
	 */
	public void resetStats() {
	}

	/**
	 * Remove an entire index from a database (given the index ID)
	 * 
	 * @param indexID
	 *            the index to be removed
	 * @throws IOException
	 *             on I/O problem
	 */
	public void removeIndex(int indexID) throws DbOutOfSyncException,
			IOException {
		Integer indexid = new Integer(indexID);
		FileSet fs = (FileSet) files.get(new Integer(indexID));
		MappedPostingsList postingsList = (MappedPostingsList) lists
				.get(indexid);

		if (fs == null) {
			fs = (FileSet) files.get(integer0);
			postingsList = (MappedPostingsList) lists.get(integer0);
		}
		int numTerms = fs.indx.numTerms;
		Term term;
		byte[] utf8Term = { 0 };
		System.out.println("Removing all terms from index " + indexID);

		do {
			try {
				// The loop has no exit other than a lookup that returns a term of another index,
				// or an exception.
				term = fs.indx.getTerm(" ", utf8Term, indexID, 0, true);
				if (term.indexID != indexID)
					break;
				postingsList.reset(term.getData(), term.getPostings());
				postingsList.delete();
				fs.indx.RemoveTerm(term, ws);
				++numDeleted;
				++numDeleteIndexTerms;
			} catch (DbOutOfSyncException ee) {
				System.out
						.println("Unable to remove all terms from index "
								+ indexID);
				throw ee;
			} catch (IOException ie) {
				System.out
						.println("Unable to remove all terms from index "
								+ indexID);
				throw ie;
			}
			term.free();
		} while (true);
		term.free();
		// The index count is adjusted once after the loop. The counter is then reset so that
		// handleNips does not subtract these removals again.
		fs.indx.incrementNumTerms(-numDeleteIndexTerms);
		System.out.println(numTerms - fs.indx.numTerms + " terms removed");
		numDeleteIndexTerms = 0;
	}

	/** flag indicating termination of the thread */
	public boolean terminate = false;

	/** flag indicating that the current job is complete */
	public boolean boscDone = false;

	/** flag indicating that we just want the single thread to run */
	public boolean justOneThread = false;

	/**
	 * The run method executes the updates required by the index
	 * 
	 */
	public void run() {
		boolean giveEndReport = true;
		boolean giveStartReport = true;
		try {

			threadName = Thread.currentThread().getName();
			this.start = System.currentTimeMillis();

			while (!terminate) {
				BoscBucketEntry be = boscBucket.next();
				if (be != null) {

					// A value of 20 marks a batch in progress. It becomes 0 only if handleNips
					// left it alone; a 4 (term too big) or 16 (failure) set during this or an
					// earlier batch is kept.
					if (rc <= 0)
						rc = 20;
					startNip = be.startNip;
					maxNips = be.maxNips;
					nip = be.nips;
					if (giveStartReport) {
						// Counters reset only for the first batch after an idle period, so later
						// batches add to the same end report.
						postingsList.numMoves = 0;
						numDeleted = 0;
						numNew = 0;
						deleteNips = 0;
						ignoreCount = 0;
						insertNips = 0;
						numInPost = 0;
						numInIndex = 0;

						StartReport();
						giveStartReport = false;
					} else
						nipReport();

					// handleNips may advance nipNum itself while folding NIPs of one term.
					// numTerms counts calls and drives the progress line every 1000.
					for (nipNum = startNip; nipNum < maxNips; ++nipNum, ++numTerms)
						handleNips(numTerms);
					// Adjust number of terms based on new and deleted
					// terms for this index file
					if (fs != null) {
						fs.indx.incrementNumTerms(numNewIndexTerms
								- numDeleteIndexTerms);
						numDeleteIndexTerms = 0;
						numNewIndexTerms = 0;
					}
					giveEndReport = true;
					if (rc == 20)
						rc = 0;
				} else {
					// When the bucket is empty, the end report is given once. The thread then
					// stops if justOneThread is set; otherwise it signals done and blocks for more
					// input.
					giveStartReport = true;// set flag to give starting report

					if (giveEndReport) {
						EndReport();// give this one report only
						giveEndReport = false;
					}

					// if only one pass is wanted then return, else wait for
					// input and process it

					if (justOneThread) {
						break;
					} else {
						signalBoscDone();
						waitOnInput();
					}
				}
			}
		} catch (Exception re) {
			// On failure, every file set is told to stop waiting. boscBlewUp makes waitForBoscDone
			// give up on interrupt, and waiters are released.
			System.out.println(threadName + ": something went wrong!");
			re.printStackTrace();
			rc = 16;
			boscBlewUp = true;
			// tell all waiting threads to quit waiting
			for (Enumeration enumer = this.files.keys(); enumer
					.hasMoreElements();) {
				Integer indexID = (Integer) enumer.nextElement();
				this.fs = (FileSet) this.files.get(indexID);
				this.fs.setStopWaiting(true);
			}
			signalBoscDone();
		}
		nip = null;
	}

	/** flag indicating a new term is to be inserted in the index */
	private boolean fNewTerm;

	/** the NIP associated data */
	private byte[] data;

	/** the NIP being processed */
	private Nip newNip;

	/** the first NIP for the current term */
	private Nip oldNip;

	/** the NIP term */
	private String sTerm;

	/** the term currently being processed */
	private Term term;

	/** the associated index for this term */
	private int indexID;

	/**
	 * Handle the Nips
	 * 
	 * @param numTerms
	 *            the number of terms
	 * @throws DuplicateRecordIDException
	 *             on error
	 * @throws Exception
	 *             on error
	 * @throws IOException
	 *             on I/O problem
	 */
	private void handleNips(int numTerms) throws DuplicateRecordIDException,
			Exception, IOException {
		newNip = nip[nipNum];
		if (newNip.ignoreMe) {
			++ignoreCount;
			return;
		}
		// A removal directly followed by an insert is passed to Nip.eliminate. That call may set
		// ignoreMe on newNip, so the flag is tested again below.
		if (newNip.type == 'r' && nipNum + 1 < maxNips
				&& nip[nipNum + 1].type == 'i')
			Nip.eliminate(newNip, nip[nipNum + 1]);
		if (newNip.ignoreMe) {
			++ignoreCount;
			return;
		}
		sTerm = newNip.term;

		if (reporting) {
			if (numTerms % 1000 == 0) {
				if (fForceNewLines)
					System.out.println(threadName + ": " + newNip);

				else
					System.out.print(threadName + ": " + newNip + " \r");
			}
		}
		indexID = newNip.indexID;

		// When the index changes, the pending new and deleted counts go to the previous file set
		// first. The work space is then rebuilt for the new index's block size.
		if (indexID != lastIndexID) {
			if (fs != null) {
				fs.indx.incrementNumTerms(numNewIndexTerms - numDeleteIndexTerms);
			}
			numDeleteIndexTerms = 0;
			numNewIndexTerms = 0;
			lastIndexID = indexID;
			Integer indexid = new Integer(indexID);
			fs = (FileSet) files.get(indexid);
			postingsList = (MappedPostingsList) lists.get(indexid);

			// Check for default file set if a
			// specific index is not found
			if (fs == null) {
				fs = (FileSet) files.get(integer0);
				postingsList = (MappedPostingsList) lists.get(integer0);
			}
			ws = new IndexWorkSpace(fs.indx.blocksize);
		}

		try {
			if (newNip.utf8Term != null) {
				term = fs.indx.getAndLockTerm(sTerm, newNip.utf8Term, indexID,
						0);
			} else
				term = fs.indx.getAndLockTerm(sTerm, indexID);
		} catch (IOException ee) {
			System.out.println("Unable to look up term in Index!");
			System.out.println(nip[nipNum]);
			throw ee;
		}

		if (term.isFound()) {
			try {

				postingsList.reset(term.getData(), term.getPostings());
				if (newNip.type == 'i') {
					postingsList.add(newNip.recordID, newNip.data);
					++insertNips;
				} else {
					postingsList.delete(newNip.recordID);
					++deleteNips;
				}
			} catch (Exception ee) {
				System.out.println("Exception on postings list for term!");
				System.out.println(term);
				throw ee;
			}
			fNewTerm = false;
		} else // term not found
		{
			// A delete for a term not in the index is counted as a bad NIP. The node locked by the
			// lookup is released before returning.
			if (newNip.type != 'i') {
				++badNips;
				term.node.WriteUnlock();
				try {
					fs.indx.cache.free(term.node);
				} catch (IOException ioe) {
					System.out
							.println("Unable to unlock buffer for new term in Index!");
					System.out.println(term);
					throw ioe;
				}
				term.free();
				return;
			}
			try {
				postingsList.reset(newNip.recordID, newNip.data);
			} catch (Exception ee) {
				System.out.println(newNip);
				throw ee;
			}
			++insertNips;
			fNewTerm = true;
		}

		oldNip = newNip;

		// This folds every following NIP with the same index ID and term into the one postings
		// list, so the input must be sorted by index and term. nipNum stops on the last NIP folded
		// in, and the loop in run then steps past it. Ignored NIPs inside the run are counted and
		// skipped.
		while (nipNum + 1 < maxNips) {
			newNip = nip[nipNum + 1];
			if (newNip.ignoreMe) {
				++ignoreCount;
			} else {
				if (newNip.indexID != indexID
						|| newNip.term.compareTo(sTerm) != 0)
					break;

				try {
					if (newNip.type == 'i') {
						if (newNip.ignoreMe) {
							++ignoreCount;
						} else {
							// A true result from add is reported, and processing of the term
							// continues.
							if (postingsList.add(newNip.recordID, newNip.data)) {
								System.out
										.println("Ignorable error on postings list for term!");
								System.out.println("term= " + term);
								System.out.println("postingsList= "
										+ postingsList);
								System.out.println("nip= " + newNip);
							}
							++insertNips;
						}
					} else // delete
					{
						// newNip is at nipNum + 1, so nipNum + 2 is the NIP right after it.
						if (nipNum + 2 < maxNips
								&& nip[nipNum + 2].type == 'i')
							Nip.eliminate2(newNip, nip[nipNum + 2]);
						if (newNip.ignoreMe) {
							++ignoreCount;
						} else {
							postingsList.delete(newNip.recordID);
							++deleteNips;
						}
					}
				} catch (Exception ee) {
					System.out.println(ee.getMessage());
					System.out.println("term= " + term);
					System.out.println("postingsList= " + postingsList);
					System.out.println("nip= " + newNip);
					throw ee;
				}
			}
			++nipNum;
		}

		postingsCount = postingsList.getPostings();

		// There are three outcomes. If postings remain, the term is stored or updated. If a new
		// term ended up empty, it was never inserted and only its locked node is released. If an
		// existing term is now empty, it is removed together with its postings list.
		if (postingsCount > 0) {
			// update Index with new/updated postings information
			term.setPostings(postingsCount);
			try {
				term.setData(postingsList.save());
			} catch (Exception ee) {
				System.out
						.println("Unable to save postings list for term!");
				System.out.println(ee.getMessage());
				System.out.println("term= " + term);
				System.out.println("postingsList= " + postingsList);
				throw ee;
			}
			if (postingsList.isDataInIndex())
				++numInIndex;
			else
				++numInPost;
			try {
				fs.indx.AddTerm(term, ws);
			} catch (IOException ioe) {
				System.out.println("Unable to add term to Index!");
				System.out.println(term);
				// Add failures set rc to 16 for I/O or 4 for an oversized term, and processing
				// goes on. fNewTerm is cleared so that numNew counts only terms actually inserted.
				rc = 16;
				fNewTerm = false;
			} catch (IndexTermTooBig ioe) {
				System.out.println("This term is just too darn big!");
				System.out.println(term);
				ioe.printStackTrace();
				rc = 4;
				fNewTerm = false;
			}
			if (fNewTerm) {
				++numNew;
				++numNewIndexTerms;
			}
		} else if (fNewTerm) {
			// term not actually inserted
			term.node.WriteUnlock();
			try {
				fs.indx.cache.free(term.node);
			} catch (IOException ioe) {
				System.out
						.println("Unable to unlock buffer for new term in Index!");
				System.out.println(term);
				ioe.printStackTrace();
				rc = 16;
			}
		} else {
			try {
				fs.indx.RemoveTerm(term, ws);
				++numDeleted;
				++numDeleteIndexTerms;
			} catch (IOException ioe) {
				System.out.println("Unable to remove term from Index!");
				System.out.println(term);
				ioe.printStackTrace();
				rc = 16;
			}
			try {
				postingsList.delete();
			} catch (IOException ioe) {
				System.out
						.println("Unable to remove postings list for term!");
				System.out.println(term);
				ioe.printStackTrace();
				rc = 16;
			}
		}
		term.free();
	}

	/**
	 * format elapsed time into human readable form
	 * 
	 * @param e
	 *            the elapsed time in milliseconds
	 * @return a String with the elapsed time
	 */
	private String elapsedTime(long e) {
		StringBuffer sb = new StringBuffer();

		// The tests are strict, so exactly 60000 ms prints "60.00 seconds". 90061500 ms gives "1
		// days 1 hours 1 minutes 1.50 seconds".
		if (e > 24 * 60 * 60 * 1000L) {
			sb.append(e / (24 * 60 * 60 * 1000L)).append(" days ");
			e = e % (24 * 60 * 60 * 1000L);
		}
		if (e > 60 * 60 * 1000L) {
			sb.append(e / (60 * 60 * 1000L)).append(" hours ");
			e = e % (60 * 60 * 1000L);
		}
		if (e > 60 * 1000) {
			sb.append(e / (60 * 1000)).append(" minutes ");
			e = e % (60 * 1000);
		}
		sb.append(df.format((double) e / 1000.0)).append(" seconds");
		return sb.toString();
	}

	/**
	 * Report the end of the run
	 */
	private void EndReport() {
		if (!reporting)
			return;
		// Locking System.out keeps one report's lines together against other threads that also
		// lock it.
		synchronized (System.out) {
			System.out.println("\n\n" + threadName + ": Bosc run ending");
			System.out
					.println("Number of NIP's processed:..................."
							+ (nipNum - startNip));
			System.out
					.println("Number of NIP's ignored:....................."
							+ ignoreCount);
			System.out
					.println("    Delete NIP's:............................"
							+ deleteNips);
			System.out
					.println("    Insert NIP's:............................"
							+ insertNips);
			System.out
					.println("Number of new terms added:..................."
							+ numNew);
			System.out
					.println("Number of old terms removed:................."
							+ numDeleted);
			System.out
					.println("Number of fragments moved:..................."
							+ postingsList.numMoves);
			System.out
					.println("Number of lists touched in the index........."
							+ numInIndex);
			System.out
					.println("Number of lists touched in the postings file."
							+ numInPost);
			dbr.Report();
			System.out.println("Elapsed time: "
					+ elapsedTime(System.currentTimeMillis() - start));
		}
	}

	/**
	 * get the reporting flag
	 * 
	 * @return boolean reporting
	 */
	public boolean getReporting() {
		return this.reporting;
	}

	/**
	 * Give the NIP report
	 */
	private void nipReport() {
		if (!reporting)
			return;
		synchronized (System.out) {
			// The range is shown 1-based: startNip 0 and maxNips 500 print "1 - 500". maxNips must
			// be at least 1 for nip[maxNips - 1].
			System.out.println("Processing NIP's:............................"
					+ (startNip + 1) + " - " + maxNips);

			System.out.println("Start NIP:..................................."
					+ nip[startNip]);
			System.out.println("End NIP:....................................."
					+ nip[maxNips - 1]);
			System.out.println("");
		}
	}

	/**
	 * Don't give reports
	 */
	public void NoReporting() {
		reporting = false;
	}

	/**
	 * get the top-level thread group
	 * 
	 * @return the thread group
	 */
	private static ThreadGroup parent() {
		// The loop climbs until getParent returns null, which only the root group does.
		ThreadGroup p = Thread.currentThread().getThreadGroup();
		ThreadGroup tp;

		while ((tp = p.getParent()) != null)
			p = tp;
		return p;
	}

	/**
	 * Set the reporting flag
	 * 
	 * @param flag
	 *            the reporting boolean
	 */
	public void setReporting(boolean flag) {
		reporting = flag;
	}

	/**
	 * Give the beginning report
	 */
	private void StartReport() {
		if (!reporting)
			return;
		synchronized (System.out) {
			System.out.println("\n" + threadName + ": Bosc run starting");
			dbr.Report();
			nipReport();
		}
	}

	/**
	 * give the user some help
	 */
	private static void usage() {
		System.out
				.println("usage: java Bosc <dbname> -i<nip input filename>");
		System.exit(16);
	}

	/**
	 * Update a database from a sorted nip input file
	 * 
	 * @param args
	 *            the database name and the -i nip input file option
	 */
	public static void main(String[] args) throws DbOutOfSyncException {
		boolean EOF = false;
		FastIteratingHashMap files = new FastIteratingHashMap();
		FileSet fs = null;
		FragmentFile ff = null;
		FreespaceFile fsf = null;
		IndxFile indx = null;
		int rc = 0;
		// A NIP file longer than this buffer is processed in several batches, each refilling the
		// buffer from index 0.
		Nip[] nips = new Nip[524288];
		NipInputFile nipFile = null;
		Pool pointerPool = new Pool(new Pointer(), 1000);
		PostFile post = null;

		int maxNips = nips.length;

		for (int i = 0; i < args.length; ++i) {
			System.out.println("\t" + args[i]);
			if (args[i].charAt(0) == '-') // it's a command option
			{
				switch (args[i].length() > 1 ? args[i].charAt(1) : ' ') {
					case 'i' :
						String inputname = args[i].substring(2);
						try {
							nipFile = new NipInputFile(inputname, pointerPool);
						} catch (IOException ioe) {
							System.out.println("Unable to open nip input file "
									+ inputname);
							System.exit(16);
						}
						break;
					default :
						System.out.println("unrecognized argument!");
						usage();
				}
			} else {
				// The name is given without its suffix. Each database named replaces the file set
				// at key 0.
				String dbname = args[i] + ".pdb";
				try {
					fsf = new FreespaceFile(dbname, "ju");
					ff = new FragmentFile(fsf);
					indx = new IndxFile(fsf);
					post = new PostFile(ff);
					// The report Bosc gives reads the record count from the header file.
					fs = new FileSet(0, fsf, ff, new HedrFile(ff), post, indx);
					files.put(new Integer(0), fs);
				} catch (IOException ioe) {
					System.out.println("Can't open database \"" + dbname
							+ "\"");
					ioe.printStackTrace();
					System.exit(16);
				}
			}
		}
		if (nipFile == null) {
			System.out.println("No NIP input file specified!");
			usage();
		}
		if (fsf == null) {
			System.out.println("No database specified!");
			usage();
		}
		System.out.println("");
		System.out
				.println("\nReading in sorted nip file.  (This could take a while.)");

		try {
			while (!EOF) {
				int i = 0;
				// i < maxNips is tested first, so no NIP is read and lost when the buffer is full.
				for (; i < maxNips && (nips[i] = nipFile.read()) != null; ++i) {
					if (i % 5000 == 0)
						System.out.print(nips[i] + "\r");
				}
				// A full batch does not set EOF, so one more read follows, and that read may
				// return no NIPs.
				if (i < maxNips)
					EOF = true;
				System.out.println("\n" + i + " nips read");
				Bosc bosc = new Bosc(nips, 0, i, files);
				bosc.run();
				if (bosc.getStatusCode() > rc)
					rc = bosc.getStatusCode();
			}
			post.commit();
			indx.commit();
			ff.commit();
			if (rc > 4)
				System.out.println("Journal not being merged into"
						+ " database due to errors.");
			// close receives the worst return code from all batches.
			fsf.close(rc);
		} catch (DbOutOfSyncException doose) {
			System.out.println("Unable to update index!");
			doose.printStackTrace();
		} catch (IOException ioe) {
			System.out.println("Unable to update index!");
			ioe.printStackTrace();
		}
	}
}
