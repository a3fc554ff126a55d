/*
 * Recomputes per-document term weights for a database and writes them into the postings of each
 * index-1 term from " " onward. A first pass walks index 101, whose term strings carry a maximum
 * frequency followed by backslash-separated term/frequency pairs. From each such term it builds a
 * weight table and a sum of squared weights, shared by every record in that term's postings. A
 * second pass locks each index-1 term in turn and writes both values into each posting through two
 * data routines loaded from the header's rules. It then saves the list and replaces the term. The
 * static file handles are opened once by OpenFiles and committed by close, which end calls before
 * exiting.
 */
package ORG.fenrotra.pears.SmartReplacement;

import ORG.fenrotra.pears.util.DBDesc;
import ORG.fenrotra.pears.util.DBReporter;
import ORG.fenrotra.pears.util.DataRoutine;
import ORG.fenrotra.pears.util.FragmentFile;
import ORG.fenrotra.pears.util.FreespaceFile;
import ORG.fenrotra.pears.util.HedrFile;
import ORG.fenrotra.pears.util.IndexTermTooBig;
import ORG.fenrotra.pears.util.IndexWorkSpace;
import ORG.fenrotra.pears.util.IndxFile;
import ORG.fenrotra.pears.util.LoadedRules;
import ORG.fenrotra.pears.util.MappedPostingsList;
import ORG.fenrotra.pears.util.NoSuchRecordException;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.pears.util.PostFile;
import ORG.fenrotra.pears.util.PostingsEntry;
import ORG.fenrotra.pears.util.Term;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

class Correlate{
  static final int ADD=0;
  static final int DELETE=1;
  static final int REPLACE=2;

  /**
   * When true, the second pass only write-unlocks each term instead of saving its postings and
   * replacing it; -fd, -r and -t all set it.
   */
  static boolean debug=false;
  static boolean fVerbose=false;

  static DBDesc dbdesc=null;
  static DBReporter dbr=null;
  static HedrFile hedr=null;
  static FragmentFile ff=null;
  static FreespaceFile fsf=null;
  static IndxFile indx=null;
  static int numrecs=9999999;
  static int recnum;
  static int skiprecs=0;
  /**
   * Set by -r; while it equals the first posting's record, every step of that document's weight
   * arithmetic is printed.
   */
  static int testRecordID=-1;
  static PostFile post=null;
  static String dbname=null;
  static String filename=null;
  /**
   * Set by -t; a case-insensitive match on an index-1 term prints its postings count, its list and
   * each weight found during the second pass.
   */
  static String testTerm=null;

  public static void main(String[] args){
    boolean debugTerm=false;
    byte[] hedrRecord=null;
    DBDesc dbdesc=null;
    Date now=new Date();
    double docData;
    double log;
    double[] docDatas;
    double normalizedFreq;
    double[] logs;
    double termData;
    Double termWeight;
    Hashtable[] termlists;
    Hashtable termlist;
    int freq;
    int maxFreq;
    IndexWorkSpace ws;

    int postings;
    int numTerms=0;
    int recordID=0;
    int maxRecID;
    int numRecs;

    MappedPostingsList postingsList;
    PostingsEntry entry;

    Pointer pointer=new Pointer();

    String termStr=null;
    StringTokenizer st;

    Term term=null;
    Term tTerm;

    System.out.println("\nCorrelate run starting on "+now);
    GetArgs(args);
    OpenFiles();

    dbr=new DBReporter(ff, hedr, indx, post);

    try{
      hedrRecord=hedr.ReadByteRecord(0);
    } catch (IOException e){
      System.out.println("Unable to load DBDesc from Hedr file!");
      e.printStackTrace();
      EndReport();
      end(16);
    } catch (NoSuchRecordException e){
      System.out.println("Unable to load DBDesc from Hedr file!");
      e.printStackTrace();
      EndReport();
      end(16);
    }
    // Record 0 of the header file holds the database description, whose data rules supply the two
    // routines that write values into posting data.
    dbdesc=new DBDesc(hedrRecord);
    LoadedRules dataRoutines=new LoadedRules(dbdesc.getDataRules());
    // restrictor receives each document's sum of squared weights and termdata receives the weight
    // of the term itself; if either cannot be loaded the run ends before the index is touched.
    DataRoutine restrictor=dataRoutines.getRoutine(0,1,new Integer(17));
    if (restrictor==null){
      System.out.println("Unable to load DOCUMENT routine!");
      end(16);
    }
    DataRoutine termdata=dataRoutines.getRoutine(3,1,new Integer(1));
    if (termdata==null){
      System.out.println("Unable to load TERM routine!");
      end(16);
    }

    postingsList=new MappedPostingsList(post);
    ws=new IndexWorkSpace(fsf.getBlocksize());

    StartReport();
    maxRecID=ff.getLargestFragmentID();
    // termlists and docDatas are indexed by record ID, hence the +1; logs is indexed by a term's
    // postings count and caches ln(numRecs/postings), so each distinct count normally costs one
    // Math.log.
    termlists=new Hashtable[maxRecID+1];
    docDatas=new double[maxRecID+1];
    numRecs=hedr.getNumRecs();
    logs=new double[numRecs+1];

    System.out.println("numRecs="+numRecs+", maxRecID="+maxRecID);
    System.out.println("\nCollecting frequency and weight information");
    try{
      // Index 101 is scanned from "0" until terms run out or a term from another index appears;
      // all records in one term's postings end up sharing the single table built for it.
      for (term=indx.getTerm("0",101);
           term!=null && term.getIndexID()==101;
           term=indx.nextTerm(term)){
        if(numTerms % 1000 == 0) System.out.print("\r"+numTerms);
	numTerms++;
	postings=term.getPostings();
	postingsList.reset(term.getData(),postings);
	entry=postingsList.getNextEntry(false);
	recordID=entry.getRecordID();
	// Only the first posting's record gets a fresh table; the remaining postings are pointed at
	// this same object after the pairs are read.
	termlists[recordID]=termlist=new Hashtable();
        // The term text is maxFreq followed by term/frequency pairs, all split on backslashes,
        // e.g. "4\cat\2\dog\4" gives maxFreq 4, then cat 2, then dog 4.
        st=new StringTokenizer(term.getTerm(),"\\");
        maxFreq=Integer.parseInt(st.nextToken());
        if(recordID==testRecordID){
          System.out.println(term);
	  System.out.println("maxFreq="+maxFreq);
        }
        docData=0.0;
	while(st.hasMoreTokens()){
          termStr=st.nextToken();
          // The same word is looked up in index 1 only to read its postings count, which feeds the
          // log below.
          Term term2=indx.getTerm(termStr,1);
          freq=Integer.parseInt(st.nextToken());
          // With maxFreq 4 and freq 2, normalizedFreq is 0.25 and termData is 0.75 times the log;
          // for numRecs 1000 and postings 10 that is 0.75*ln(100), about 3.45, adding about 11.9
          // to docData.
          normalizedFreq=0.5*freq/maxFreq;
	  postings=term2.getPostings();
          if(recordID==testRecordID)
	    System.out.println(termStr+", freq="+freq
              +", normalizedFreq="+normalizedFreq+", postings="+postings);
          log=logs[postings];
          // A cached 0.0 means not computed yet; a term posted to all numRecs records also yields
          // ln(1)=0, so it is simply recomputed each time.
          if(log==0.0) logs[postings]=log=Math.log((double)numRecs/postings);
          if(recordID==testRecordID) System.out.println("log="+log);
          termData=(0.5+normalizedFreq)*log;
          if(recordID==testRecordID) System.out.println("termData="+termData);
          // docData accumulates the squared length of the weight vector; no square root is taken.
          docData=docData+termData*termData;
          if(recordID==testRecordID) System.out.println("docData="+docData);
	  termlist.put(termStr,new Double(termData));
	  term2.free();
        }
        docDatas[recordID]=docData;
	// Later records get the same table and sum by reference, not by copy.
	while((entry=postingsList.getNextEntry(false))!=null){
	  recordID=entry.getRecordID();
	  termlists[recordID]=termlist;
	  docDatas[recordID]=docData;
        }
        term.free();
      }
      System.out.println();
      System.out.println("numTerms="+numTerms);
      System.out.println("\n\nUpdating database");
/*
 * Go through index and add (actually reset) data in existing postings lists
 */

      tTerm=indx.getTerm(" ",1);
      // The term found for " " is fetched again with getAndLockTerm so the one being edited is
      // held locked; the unlocked lookup copy is freed at once.
      term=indx.getAndLockTerm(tTerm.getTerm(), tTerm.getIndexID());
      tTerm.free();

      numTerms=0;

      while((term!=null) && (term.getIndexID()==1) ){
	if (numTerms % 500 == 0 ){
	      System.out.println(numTerms+" "+term.getTerm());
	}
        termStr=term.getTerm();
        debugTerm=false;
	if(termStr.equalsIgnoreCase(testTerm)) debugTerm=true;

	postings=term.getPostings();
        if(debugTerm){
          System.out.println("Postings for term "+termStr+" is "+postings);
        }
        postingsList.reset(term.getData(),postings);
        // makeEditable together with getNextEntry(true) lets entries be altered in place, and
        // entry.changed flags each altered one.
        postingsList.makeEditable();
        if(debugTerm){
          System.out.println("PostingsList is "+postingsList);
        }
        while((entry=postingsList.getNextEntry(true))!=null){
          recordID=entry.getRecordID();
          entry.getData(pointer);
          // The document sum is written before the termlist check, so a record with no table still
          // receives docDatas' default of 0.0.
          restrictor.setValue(pointer,docDatas[recordID]);
          termlist=termlists[recordID];
          if(termlist==null){
            System.out.println("No termlist for document "+recordID);
            continue;
          }
          termWeight=(Double)termlist.get(termStr);
          if(debugTerm)
            System.out.println("termWeight="+termWeight);
          if(termWeight==null){
            System.out.println("Term '"+termStr+"' not found in "
              +"termlist for document "+recordID);
            continue;
          }
          // The pointer is fetched from the entry again before termdata writes into the same
          // posting data.
          entry.getData(pointer);
          termdata.setValue(pointer,termWeight.doubleValue());
          entry.changed();
        }
	if(!debug){
	  try{
	    // The saved list becomes the term's data and the list is reset; any PostFile lock still
	    // counted afterwards ends the run with 16.
	    term.setData(postingsList.save());
            postingsList.reset();
            if(!post.VerifyNumLocked(0)){
              System.out.println(term);
              end(16);
            }
	  } catch(IOException e){
	    System.out.println("Unable to update postings list for term!");
	    System.out.println(term);
	    e.printStackTrace();
	    end(16);
	  }
	  try{
	    // The term is replaced using the work space sized to the free-space block size; an I/O
	    // error or an oversized term ends the run.
	    indx.replaceTerm(term,ws);
	  } catch(IOException e){
	    System.out.println("Unable to add term to Index!");
	    System.out.println(term);
	    e.printStackTrace();
	    end(16);
	  } catch(IndexTermTooBig e){
	    e.printStackTrace();
	    end(16);
	  }
        }
        else indx.WriteUnlock(term);
        // The next term is fetched, with true, before this one is freed, so the scan keeps its
        // place in the index.
        tTerm=indx.nextTerm(term,true);
        term.free();
	term=tTerm;
	numTerms++;
      }
      System.out.println();
      System.out.println("numTerms="+numTerms);
      }catch(IOException e){
        e.printStackTrace();
        System.out.println(term);
        end(16);
      }
      end(0); // ==== this is an exit ====
  }

  /**
   * Each open file is committed, but fsf.commit runs only for return code 0, so after a failure
   * the journalled changes are not merged before fsf.close.
   */
  private static void close(int rc){
    try {
        if (indx!=null) indx.commit();
        if (post!=null) post.commit();
        if (hedr!=null) hedr.commit();
	if (ff!=null) ff.commit();
        if (rc==0){
	    fsf.commit(rc);
        }
        else System.out.println("Not merging journalled changes into database");
        if (fsf!=null) fsf.close(rc);
    } catch (IOException e){
      System.out.print("Close of Database failed!");
      e.printStackTrace();
    }
  }

  /**
   * Closes with rc, prints the outcome and exits with rc; every error path in this class passes
   * 16.
   */
  private static void end(int rc){
    close(rc);
    Date now=new Date();
    System.out.print("\nCorrelate ending ");
    if(rc==0) System.out.print("successfully");
    else System.out.print("sadly");
    System.out.println(" on "+now);
    System.exit(rc);
  }

  /**
   * Closes with 16 before printing the database report; its caller then calls end(16), which runs
   * close again.
   */
  private static void EndReport(){
    close(16);
    System.out.println("\n\nCorrelate run ending:");
    dbr.Report();
  }

  /**
   * Switches are -f with flag letters d and v, -r<recordID> and -t<term>, the last two also
   * setting debug. Any other argument is the database name, the last one winning. No arguments, or
   * any unknown switch or flag, prints usage and exits 16.
   */
  private static void GetArgs(String[] args)
  {
  /*
   * Process switches and the database name
   */

    System.out.println("\nArguments:");
    if(args.length==0){
      System.out.println("\tnone!");
      usage();
    }
    for(int i=0; i<args.length; i++){
      System.out.println("\t"+args[i]);
      if(args[i].charAt(0)=='-'){
	int j;
	// A lone "-" maps to ' ' and therefore falls into the default case.
	switch(args[i].length() > 1 ? args[i].charAt(1) : ' '){
	  case 'f':
	    for(j=2; j<args[i].length(); j++){
	      switch(args[i].charAt(j)){
		case 'd':
		  debug=true;
		  break;
		case 'v':
		  fVerbose=true;
		  break;
		default:
		  System.out.println("unrecognized flag '"+args[i].charAt(j)
                    +"'");
		  usage();
		  break;
	      }
	    }
	    break;
	  case 'r':
	    testRecordID=Integer.parseInt(args[i].substring(2));
	    debug=true;
	    break;
	  case 't':
	    testTerm=args[i].substring(2);
            debug=true;
	    break;
	  default:
	    System.out.println("unrecognized argument!");
	    usage();
	    break;
	}
      }
      else{
        dbname=args[i];
      }
    }
    System.out.println("");
  }

  /**
   * Opens <dbname>.pdb: the index and fragment files are built on the free-space file, and the
   * header and postings files on the fragment file, so that order is required; any failure exits
   * 16.
   */
  private static void OpenFiles(){
    filename=dbname+".pdb";
    try{
      fsf=new FreespaceFile(filename, "ju");
    }
    catch(IOException e){
      System.out.println("Can't open database \""+filename+"\"");
      e.printStackTrace();
      end(16);
    }
    if(!fsf.OK()){
      System.out.println("Can't open database \""+filename+"\"");
      end(16);
    }
    try{
      indx=new IndxFile(fsf);
      ff=new FragmentFile(fsf);
      hedr=new HedrFile(ff);
      post=new PostFile(ff);
    }
    catch(IOException e){
      System.out.println("Can't open Hedr file for database \""+filename+"\"");
      e.printStackTrace();
      end(16);
    }
  }

  private static void StartReport(){
    dbr.Report();
    System.out.println("");
  }

  private static void usage(){
    System.out.println("\nusage: java Correlate <dbname> [-t<testTerm>] "
      +"[-r<testRecordID>]");
    System.exit(16);
  }
}
