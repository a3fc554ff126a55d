/*
 * Scans every term of a Pears database index in key order and prints statistics for each index ID:
 * term counts, term lengths, a postings histogram with its median, the most-posted terms, and
 * samples from the top, bottom and spread of each index. main parses options into the static
 * fields, opens the chain of database files and prints a database report. It then walks terms with
 * indx.nextTerm, resetting the per-index counters whenever the index ID changes. Each Term fetched
 * is either stored or freed, and every exit goes through end, which calls close first.
 */
package ORG.fenrotra.pears.util;

import ORG.fenrotra.pears.Version;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public class IndexLoop
{
  /**
   * Set by -f. It opens the file read-write, is passed to the term walk, and makes each visited
   * node be write-unlocked after its free bytes are read.
   */
  static boolean freespaceCalculation = false;
  static boolean isClosed = false;
  static DBDesc dbdesc = null;
  static DBReporter dbr = null;
  static FragmentFile ff = null;
  static FreespaceFile fsf = null;
  static HedrFile hedr = null;
  static IndxFile indx = null;
  static MappedPostingsList list;
  static PostFile post = null;
  static String dbname = null;
  static String filename;

  /**
   * Capacity of tarray, which holds the most-posted terms; -n changes it from 100.
   */
  static int maxTerms = 100;
  static int nBotTerms = 0;
  static int nDistTerms = 0;
  static int nLongTerms = 0;
  static int nTopTerms = 0;
  /**
   * numRegions and totalFreebytes build up across all indexes and are reported only by EndReport.
   */
  static int numRegions = 0;
  static int numTermsKept = 0;
  static int startIndex = 0;

  static long totalFreebytes = 0;

  public static void main(String[] args)
  {
    // some local variables
    short holdfree = 0;
    int bSkipInterval = 1;
    int nLongTermsFound = 0;
    int nTerms = 0;
    int nTermsInIndex = 0;
    int nTopTermsLeft = 0;
    long[] postingcount = null;
    long postings = 0;
    long total_terms = 0;
    Pointer data = null;
    String longest = null;
    String longTopTerms[] = null;
    String topTerms[] = null;
    StringBuffer sb = new StringBuffer();
    Term curr = null;
    Term tarray[] = null;
    Vector distArray = new Vector();

    System.out.println("\nPears Version: " + Version.version);
    System.out.println("\nIndexLoop run starting on " + (new Date()));

    GetArgs(args);
    OpenFiles();
    list = new MappedPostingsList(post);
    dbr = new DBReporter(ff, hedr, indx, post);
    StartReport();

    try
    {
      Term first;

      if (startIndex != 0)
      {
	// The term returned for the empty string in index startIndex supplies the text used to fetch
	// the locked starting term; the first copy is then freed.
	Term dummy = indx.getTerm("", startIndex);
	first = indx.getAndLockTerm(dummy.getTerm(), startIndex);
	dummy.free();
      }
      else
      {
	// get the first term from the index
	first = indx.getFirstTerm(freespaceCalculation);
      }

      if (nLongTerms > 0)
	// need 1 extra cell for sorting
	longTopTerms = new String[nLongTerms+1];

      // With lastindexID at 99999, the first pass normally matches no term, so the inner loop and
      // report are skipped and control reaches the per-index reset, which also sets longest to ""
      // before any length comparison.
      int lastindexID = 99999;
      while (first != null)
      {
	// curr is fetched from first before first is stored or freed, so the walk always continues
	// from a live term.
	for (; first != null && first.getIndexID() == lastindexID;
	     first = curr)
	{


	  boolean toss = true;

	  if (freespaceCalculation)
	  {
	    
	    short nh = first.node.getFreebytes();
	    // Terms on one node report the same free bytes, so only a change from the previous value
	    // counts a new region.
	    if (nh != holdfree)
	    {

	      // count unique freespace's
	      numRegions++;
	      totalFreebytes += first.node.getFreebytes();
	      holdfree = nh;
	    }
	    first.node.WriteUnlock();
	  }
	  int n = first.getPostings();

	  if (data != null)
	    data.free();
	  data = first.getData();
	  list.reset(data, n);

	  if (list.isDataInIndex())
	    nTermsInIndex++;


	  curr = indx.nextTerm(first, freespaceCalculation);

	  nTerms++;

	  // pick off "interesting stuff"

	  // record the longest words in the index
	  int tll = first.getTerm().length();

	  if (tll > longest.length())
	    longest = first.getTerm();

	  total_terms += tll;

	  if (nLongTerms > 0)
	  {
	    boolean placed = false;
	    // Keeps longTopTerms in descending length order, with ties placed after existing entries.
	    // Example: nLongTerms=2 holding "abcdef","abcd"; for "abcde" at i=1, arraycopy moves
	    // "abcd" into spare cell 2, the count stays 2, and cell 1 becomes "abcde".
	    for (int i = 0; i < nLongTermsFound; i++)
	    {
	      if (tll > longTopTerms[i].length())
	      {
		System.arraycopy(longTopTerms, i, longTopTerms, i + 1,
				 nLongTermsFound - i);
		if (nLongTermsFound < nLongTerms)
		  nLongTermsFound++;
		longTopTerms[i] = first.getTerm();
		placed = true;
		break;
	      }
	    }

	    if (!placed && nLongTermsFound < nLongTerms)
	      longTopTerms[nLongTermsFound++] = first.getTerm();
	  }
	  
	  // What is the distribution of postings?
	  postings += n;
	  // The bucket is capped at 1001, so postingcount[1001] counts every term with 1001 or more
	  // postings.
	  postingcount[Math.min(n, 1001)]++;

	  // get the top n most posted terms

	  if (numTermsKept > 0 &&
	      n > tarray[numTermsKept - 1].getPostings())
	  {
	    if (numTermsKept == maxTerms)
	    {
	      numTermsKept--;
	      tarray[numTermsKept].free();
	    }

	    int i = numTermsKept;
	    while (i > 0 && n > tarray[i - 1].postings)
	    {
	      tarray[i] = tarray[i-1];
	      i--;
	    }
	    // Only the term's text and postings count are needed later, so its data is released now;
	    // toss=false skips the free at the end of this iteration, and the term is freed when
	    // printed.
	    first.data.free();
	    first.data = null;
	    tarray[i] = first;
	    numTermsKept++;
	    toss = false;
	  }
	  else if (numTermsKept < maxTerms)
	  {
	    // the term is kept, so drop its postings data
	    first.data.free();
	    first.data=null;
	    // A term that does not beat the current tail is no larger than it, so appending it keeps
	    // the order.
	    tarray[numTermsKept++] = first;
	    toss = false;
	  }

	  if (nTopTermsLeft > 0)
	  {
	    // The first nTopTerms terms of each index fill topTerms in walk order.
	    topTerms[nTopTerms - nTopTermsLeft] = format(first);
	    nTopTermsLeft--;
	  }

	  if (nTerms % bSkipInterval == 0)
	  {
	    // Example: with nDistTerms=5, once 10 samples are held, thinning leaves 5 and later
	    // samples are taken every 2nd term, then every 4th after the next thinning.
	    if (distArray.size() >= nDistTerms * 2)
	    {
	      // The distributed array has grown beyond a reasonable size for
	      // the kind of dataset we're dealing with, so we remove in-line
	      // every other element, and change the sampling frequency to
	      // every other term we add. Note: we start with 1, not 0, so
	      // that we will keep buckets of different sizes, not
	      // the first and last buckets of just one term each.
	      for (int i = 1; i < distArray.size(); i++)
		distArray.remove(i);

	      // new skip interval
	      bSkipInterval *= 2;
	    }

	    distArray.add(format(first));
	  }

	  // lose all those freed Terms
	  if (toss)
	    first.free();
	}


	// Prints the report for the index just finished; skipped on the first pass.
	if (lastindexID != 99999)
	{
	  // print out whatever we have left of interest
	  System.out.println(nTerms + " terms found");
	  System.out.println(nTermsInIndex +
			     " had their postings data in the index");
	  System.out.println("Longest term was '" + longest + "'");
	  System.out.println("average term size is " + (total_terms / (float)
						       nTerms));

	  System.out.println(postings + " total postings");
	  System.out.println("average postings is " + (postings / (float)
						      nTerms));

	  // Walks the histogram from bucket 1 until half the term count is used up. Example: nTerms=10
	  // with 3 terms at 1 posting and 4 at 2: nTemp=5 drops to 2 after bucket 1, and 2 is not
	  // above 4, so the median is 2.
	  long nTemp = nTerms / 2;
	  int nMedPosting = 1;

	  while (nTemp > postingcount[nMedPosting])
	  {
	    nTemp -= postingcount[nMedPosting];
	    nMedPosting++;
	  }

	  System.out.println("median for postings is at " + nMedPosting);
	  for (int i = 1; i <= nMedPosting; i++)
  	    if (postingcount[i] > 0)
	      System.out.println("    " + postingcount[i] +
				 " terms have " + i + " postings");


	  System.out.println("The " + numTermsKept +
			     " most highly posted terms are:");

	  sb.setLength(0);
	  // Each kept term is formatted and then freed, which ends tarray's hold on it.
	  for (int i = 0; i < numTermsKept; i++)
	  {
	    format(tarray[i], sb);
	    tarray[i].free();
	  }
	  System.out.println(sb.toString());

	  if (nTopTerms > 0)
	  {
	    System.out.println("Terms at the top of the index are:");
	    for (int i = 0; i < nTopTerms - nTopTermsLeft; i++)
	      System.out.println(topTerms[i]);
	  }

	  if (nBotTerms > 0)
	  {
	    Vector botTerms = new Vector();
	    Term bprev = null;

	    // note that we backup by one term to compensate for curr that
	    // contains a term we are not collecting info on.
	    bprev = indx.prevTerm(curr);

	    System.out.println("Terms at the bottom of the index are:");
	    // Walks backwards while still inside the finished index, collecting up to nBotTerms; the
	    // term that stops the loop is freed after it.
	    for (int i = 0; i < nBotTerms && bprev.getIndexID() == lastindexID;
		 i++)
	    {
	      botTerms.add(format(bprev));
	      Term bnext = indx.prevTerm(bprev);
	      bprev.free();

	      bprev = bnext;
	    }
	    bprev.free();

	    // This Vector holds the terms in descending order (from the
	    // bottom of the index towards the top).
	    for (int i = botTerms.size() - 1; i >= 0; i--)
	    {
	      System.out.println((String) botTerms.elementAt(i));
	    }
	  }

	  if (nDistTerms > 0)
	  {
	    System.out.println("Terms distributed through the index are:");
	    while (distArray.size() > 0)
	      System.out.println((String) distArray.remove(0));
	  }

	  if (nLongTerms > 0)
	  {
	    System.out.println("The " + nLongTermsFound +
			       " longest terms are:");
	    for (int i = 0; i < nLongTermsFound; i++)
	      System.out.println(longTopTerms[i]);
	    // nLongTermsFound is local and is not cleared in the reset below, so it is zeroed here for
	    // the next index.
	    nLongTermsFound = 0;
	  }

	  if (startIndex != 0)
	    // only do the indexID that started with
	    break;
	}

	if (first == null)
	  break;

	// if first is not null, then we just started collecting a new index
	lastindexID = first.getIndexID();

	if (lastindexID == Integer.MAX_VALUE)
	  // we got kicked out of the getXXXTerm()
	  break;

	// new index segment, reset stuff
	System.out.println("\nCollecting information for index " +
			   lastindexID);
	nTermsInIndex = 0;
	nTerms = 0;
	longest = "";
	total_terms = 0;
	// New arrays for each index; postingcount has 1002 slots, for buckets 0 through 1001.
	tarray = new Term[maxTerms];
	if (nTopTerms > 0)
	  topTerms = new String[nTopTerms];
	nTopTermsLeft = nTopTerms;
	if (nDistTerms > 0)
	  bSkipInterval = 1;
	numTermsKept = 0;
	postingcount = new long[1002];

	postings = 0;
      }
    }
    catch (Exception e)
    {
      // On any exception the freespace summary is still printed and the process exits with code
      // 16.
      e.printStackTrace();
      EndReport();
      end(16);
    }
    EndReport();

    end(0);
  }

  private static void close()
  {
    // EndReport and end both call close; on a normal exit the second call returns at once.
    if (isClosed)
      return;

    isClosed = true;
    try
    {
      // Only fsf is closed; the other files were built on top of it.
      fsf.close(0);
    }
    catch (IOException openExcep)
    {
      System.out.print("Close of Database failed!");
      openExcep.printStackTrace();
    }
  }

  private static void end(int ecode)
  {
    // Because of System.exit, nothing after a call to end runs; OpenFiles relies on this to stop
    // after a failed open.
    close();
    Date d = new Date();
    System.out.print("\nIndexLoop ending ");
    if (ecode == 0)
      System.out.print("successfully");
    else
      System.out.print("sadly");
    System.out.println(" on " + d);
    System.exit(ecode);
  }

  private static void EndReport()
  {
    close();

    System.out.println("\n\nIndexLoop run ending:\n");
    System.out.println(numRegions + " index nodes examined");
    if (numRegions > 0)
      System.out.println("Index freespace is at " + (totalFreebytes * 100) /
			 (numRegions * indx.blocksize) + "%");
  }

  private static String format(Term term)
  {
    // Right-aligns the postings count in 8 columns. Example: 42 gives six spaces, "42", two
    // spaces, then the term; counts of 8 or more digits get no padding.
    String postings_string = Integer.toString(term.postings);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < 8 - postings_string.length(); i++)
      sb.append(' ');
    sb.append(postings_string).append("  ").append(term.getTerm());
    return sb.toString();
  }

  /**
   * Same layout as format(Term), appended with a newline to a shared buffer.
   */
  private static void format(Term term, StringBuffer sb)
  {
    String postings_string = Integer.toString(term.postings);
    for (int i = 0; i < 8 - postings_string.length(); i++)
      sb.append(' ');
    sb.append(postings_string).append("  ").append(term.getTerm());
    sb.append('\n');
  }

  private static void GetArgs(String[] args)
  {
    System.out.println("\nArguments:");
    if (args.length == 0)
    {
      System.out.println("\tnone!");
      usage();
    }
    for(int k = 0; k < args.length; k++)
    {
      // Any argument without a leading '-' is taken as the database name; a later one replaces an
      // earlier one.
      if (args[k].charAt(0) != '-')
      {
	System.out.println("\t" + args[k]);
	dbname = args[k];
	continue;
      }
      int i = 2;
      char arg = args[k].length() > 1 ? args[k].charAt(1) : ' ';
      // A bare two-character option other than -f takes its value from the next argument when that
      // one does not start with '-', and i=0 then parses all of it. So "-n 50" and "-n50" both
      // give 50.
      if (args[k].length() == 2 && arg != 'f' &&
	  (k + 1) < args.length && args[k + 1].charAt(0) != '-')
      {
	i = 0;
	k = k + 1;
	System.out.println("\t-" + arg + args[k]);
      }
      else
	System.out.println("\t" + args[k]);

      switch(arg)
      {
      case 'i':
	startIndex = Integer.parseInt(args[k].substring(i));
	break;
      case 'f':
	freespaceCalculation = true;
	break;
      case 'n':
	maxTerms = Integer.parseInt(args[k].substring(i));
	break;
      case 'l':
	nLongTerms = Integer.parseInt(args[k].substring(i));
	break;
      case 't':
	nTopTerms = Integer.parseInt(args[k].substring(i));
	break;
      case 'b':
	nBotTerms = Integer.parseInt(args[k].substring(i));
	break;
      case 'd':
	nDistTerms = Integer.parseInt(args[k].substring(i));
	break;
      default:
	// An unknown option prints usage, which exits.
	usage();
	break;
      }
    }

    System.out.println("");
  }

  private static void OpenFiles()
  {
    filename = dbname + ".pdb";
    try
    {
      // open read-write only when freespace has to be calculated
      fsf = new FreespaceFile(filename, (freespaceCalculation ? "rw" : "r"));
    }
    catch (IOException openExcep)
    {
      System.out.println("Can't open database \"" + filename + "\"");
      openExcep.printStackTrace();
      end(16);
    }

    if (!fsf.OK())
    {
      System.out.println("Database \"" + filename +
			 "\" appears to be empty");
      end(16);
    }

    try
    {
      // indx and ff are built over fsf, then hedr and post over ff, so ff must exist before those
      // two.
      indx = new IndxFile(fsf);
      ff = new FragmentFile(fsf);
      hedr = new HedrFile(ff);
      post = new PostFile(ff);
    }
    catch (IOException openExcep)
    {
      System.out.println("Can't open database \"" + filename + "\"");
      openExcep.printStackTrace();
      end(16);
    }
  }

  private static void StartReport()
  {
    dbr.Report();
    System.out.println("");
  }

  private static void usage()
  {
    System.out.println("\n" +
"usage: java IndexLoop <dbname> [-b<num>][-d<num>][-i<index>][-n<num>]\n" +
"\t[-t<num>] [-f]\n" +
"\t-b the number of terms from the bottom of the index to be returned\n" +
"\t\t (default is 0)\n" +
"\t-d the number of terms distributed through the index to be returned\n" +
"\t\t (default is 0)\n" +
"\t-n the number of the most highly posted terms to be returned\n" +
"\t\t (default is 100)\n" +
"\t-t the number of terms from the top of the index to be returned\n" +
"\t\t (default is 0)\n" +
"\t-f calculate freespace flag (default is false)"
		       );
    // Uses the same exit code, 16, as the failure paths.
    System.exit(16);
  }
}
