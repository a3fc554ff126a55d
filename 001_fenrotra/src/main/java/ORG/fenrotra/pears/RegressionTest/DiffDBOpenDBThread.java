/*
 * Opens one Pears database file, walks its index terms in order and groups them by index ID. For
 * each group it writes three tmp files: term names with hash codes, brief data strings, and
 * per-term posting counts. It also records a summary string "indexID.count.hashSum.postings" in
 * dbvect. run opens, processes and closes in that order. getResults and getTotalTerms hold
 * meaningful values only after run has finished.
 */
package ORG.fenrotra.pears.RegressionTest;

import ORG.fenrotra.pears.util.FragmentFile;
import ORG.fenrotra.pears.util.FreespaceFile;
import ORG.fenrotra.pears.util.HedrFile;
import ORG.fenrotra.pears.util.IndxFile;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.pears.util.PostFile;
import ORG.fenrotra.pears.util.Term;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
Opens one database, walks its terms index by index and writes tmp.* term files
for DiffDb to compare.
*/
class DiffDBOpenDBThread extends Thread {
	/** holds objects for the database */
	FreespaceFile fsf=null;
	FragmentFile ff=null;
	IndxFile indx=null;
	PostFile post=null;
	HedrFile hedr=null;
	/** name of the database we're working on */
	String dbname;
	/** name of the database file */
	String filename;
	/** the vector array holding the check being run on */
	Vector dbvect=new Vector();
	/**
	 * Total terms over all written groups. It stays 0 until processing ends and becomes -1 if the
	 * term walk throws.
	 */
	long numterms=0;
	boolean debug=false;
	boolean isClosed=false;

	public DiffDBOpenDBThread(String db, boolean dg) {
		super();
		dbname=db;
		debug=dg;
	}

	private void closeDatabase() {
		// The guard makes a second call a no-op. Only the freespace file is closed explicitly.
		if(isClosed)
			return;
		isClosed=true;
		try {
			fsf.close(0);
		} catch(IOException e) {
			System.out.print("Close of Database failed!");
			e.printStackTrace();
		}
	}

	private void openDatabase() {
		// open the database
		// use the name as is if it already ends in .pdb
		if (dbname.endsWith(".pdb"))
		{
			filename = dbname;
		}
		else
		{
			filename = dbname + ".pdb";
		}
		System.out.println("opening " + dbname);
		try
		{
			// create a freespace file
			fsf = new FreespaceFile (filename);
		}
		catch (IOException e)
		{
			System.out.println("Can't open database \"" + filename + "\"");
			e.printStackTrace ();
			// Any open failure ends the whole JVM with status 16, which also stops the other
			// database's thread.
			System.exit(16);
		}
		// make sure the freespace file ok
		if (!fsf.OK ())
		{
			System.out.println("Database \"" + filename + "\" appears to be empty");
			System.exit(16);
		}
		try
		{
			// open the rest of the files via the freespace file
			indx = new IndxFile (fsf);
			ff = new FragmentFile (fsf);
			hedr = new HedrFile (ff);
			post = new PostFile (ff);
		}
		catch (IOException e)
		{
			System.out.println("Can't open database \"" + filename + "\"");
			e.printStackTrace ();
			System.exit(16);
		}
	} /* openDatabase */

	private void processDatabase() {
		long postings=0;
		long totalterms=0;
		long value=0;
		int numTermsFound=0;
	
		Vector termlist=new Vector();
		Vector datalist=new Vector();
		Hashtable postct=new Hashtable();
	
		long timer=-System.currentTimeMillis();
		Pointer data=null;
	
		try {
			Term term=indx.getFirstTerm();
			// 99999 is a sentinel. On the first pass the inner loop normally reads nothing and no
			// group is written; the code below then picks up the real first index ID.
			int indexID=99999;
			while(term!=null) {
				// Consumes each consecutive term with the current index ID. The term list and data
				// list get one line per term in the same order.
				while((term!=null)&&(term.getIndexID()==indexID)) {
					String trm=term.getTerm();	
					termlist.addElement(trm+" "+trm.hashCode());
					data=term.getData();
					datalist.addElement(data.toBriefString().replace('\n','_'));
					// The group's Value is the long sum of the terms' String.hashCode values, so
					// it can be negative; e.g. hashes 100 and -300 give -200.
					value+=trm.hashCode();
					long currpost=term.getPostings();
					postings=postings+currpost;
					postct.put(trm,String.valueOf(currpost));
					numTermsFound++;
					data.free();
					term.free();
					term=indx.nextTerm(term);
				}
				if(indexID!=99999) {
					if(debug) {
						System.out.println("Timer: "+(System.currentTimeMillis()+timer));
						System.out.println("Hashcode: "+value);
						System.out.println("Postings: "+postings);
						System.out.println(numTermsFound+" terms found");
					}
					totalterms+=numTermsFound;
					// E.g. index 3 with 2 terms, hash sum -200 and 7 postings gives "3.2.-200.7",
					// which also names the group's tmp files.
					String check=String.valueOf(indexID)+"."+
								String.valueOf(numTermsFound)+"."+
								String.valueOf(value)+"."+
								String.valueOf(postings);
					dbvect.addElement(check);
					writeTermlist(termlist,dbname+check);
					writeTermlist(datalist,dbname+check+".terms");
					writeTermlist(postct,dbname+check+".postct");
				}
				termlist.clear();
				datalist.clear();
				postct.clear();
				postings=0; value=0; String check="";
				if(term==null)
					break;
				indexID=term.getIndexID();
				// Terms whose index ID is Integer.MAX_VALUE end the walk without being collected.
				if(indexID==Integer.MAX_VALUE)
					break;
				if(debug)
					System.out.println("\nCollecting information for index "+indexID);
				numTermsFound=0;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			numterms=-1;
			return;
		}
		numterms=totalterms;
	}

	/**
	 * Writes one "term:count" line per entry in the Hashtable's iteration order, which need not
	 * match the term order in the other files. Write errors are printed and swallowed.
	 */
	private void writeTermlist(Hashtable table,String fname) {
		// Slashes become underscores and "tmp." is prefixed, so a path-like database name yields a
		// file in the working directory. DiffDb applies the same mapping when reading and
		// deleting.
		fname=fname.replace('/','_');
		fname="tmp."+fname;
		try {
			if(debug)
				System.out.println("writing term list for "+fname);
			PrintWriter out=new PrintWriter(new BufferedWriter(new FileWriter(fname)));
			for(Enumeration e=table.keys();e.hasMoreElements();) {
				String k=(String)e.nextElement();
				out.println(k+":"+table.get(k));
			}
			out.close();
		} catch(Exception x) {
			x.printStackTrace();
		}
	}
	
	/**
	 * Writes the vector's elements one per line in insertion order. Errors are printed and
	 * swallowed.
	 */
	private void writeTermlist(Vector v,String fname) {
		fname=fname.replace('/','_');
		fname="tmp."+fname;
		try {
			if(debug)
				System.out.println("writing term list for "+fname);
			PrintWriter out=new PrintWriter(new BufferedWriter(new FileWriter(fname)));
			for(Enumeration e=v.elements();e.hasMoreElements();) {
				out.println(e.nextElement());
			}
			out.close();
		} catch(Exception x) {
			x.printStackTrace();
		}
	}

	public void run() {
		try {
			openDatabase();
			processDatabase();
			closeDatabase();
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println("got an error while running the diff");
			System.exit(16);
		}
	}

	public Vector getResults() {
		return dbvect;
	}

	public long getTotalTerms() {
		return numterms;
	}
}
