/*
 * Command-line tool that opens a .pdb database and walks every index term in order. For each term
 * it loads the postings into a reusable MappedPostingsList and counts the distinct record IDs that
 * come back. main runs getArgs, openDatabase, processDatabase and closeDatabase in that order, and
 * these share the file objects and option flags through static fields. After the walk, terms are
 * grouped by postings count and each group is printed under its count.
 */
package ORG.fenrotra.pears.util;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AnalyzePostings {
    /**
     * Set on the first close so later calls return at once.
     */
    static boolean isClosed = false;

    static DBDesc dbdesc = null;
    static DBReporter dbr = null;
    static HedrFile hedr = null;

    static int maxTerms = 100;
    static int numTermsKept = 0;

    static FragmentFile ff = null;
    static FreespaceFile fsf = null;
    static IndxFile indx = null;
    static PostFile post = null;

    static String dbname1 = null;
    static String filename;
    static String dbname2 = null;
    static Term terms[];
    static boolean debug = false;
    static boolean hexlify = false;
    static boolean showdata = false;
    static long dbt1 = 0L;
    static long dbt2 = 0L;

    static MappedPostingsList list = null;

    /**************************************************************/
    public static void main(String args[]) {
	Date dt = new Date();
	Vector DbStruct1 = new Vector();

	System.out.println(new StringBuffer().append("AnalyzePostings starting on ").append(dt).toString());

	getArgs(args);

	openDatabase(dbname1);
	processDatabase(DbStruct1, dbname1);
	closeDatabase();
    }

    /**************************************************************/
    private static void closeDatabase() {
	// Only fsf is closed; the other file objects were built on top of it.
	if (isClosed) return;
	isClosed = true;
	try {
	    fsf.close(0);
	} catch(IOException e) {
	    System.out.print("Close of Database failed!");
	    e.printStackTrace();
	}
    }

    /**************************************************************/
    private static void getArgs(String args[]) {
	System.out.println("\nArguments:");
	// usage exits with status 16, so an empty argument list never reaches the loop.
	if (args.length == 0) {
	    System.out.println("\tnone!");
	    usage();
	}
	for (int i=0; i<args.length; i++) {
	    System.out.println(new StringBuffer().append("\t").append(args[i]).toString());
	    // A lone "-" maps to ' ' and, like an unknown letter, sets nothing. Any other argument
	    // becomes dbname1, so the last one given wins.
	    if (args[i].charAt(0) == '-') {
		switch(args[i].length() > 1 ? args[i].charAt(1) : ' ') {
		case 'a': showdata = true; break;
		case 'd': debug = true; break;
		case 'h': hexlify = true; break;
		case 'x': System.out.println("hello!");
		    hexlify = true;
		    debug = true;
		    showdata = true; break;
		}
	    } else {
		dbname1 = args[i];
	    }
	}
	System.out.println("");
    }

    /**************************************************************/
    private static void openDatabase(String db) {
	// usage exits, so a null name never reaches endsWith; "books" becomes "books.pdb".
	if (db == null)
	    usage();
	if (db.endsWith(".pdb"))
	    filename = db;
	else
	    filename = new StringBuffer().append(db).append(".pdb").toString();

	System.out.println(new StringBuffer().append("opening ").append(db).toString());
	try {
	    fsf = new FreespaceFile(filename);
	} catch(IOException e) {
	    System.out.println(new StringBuffer().append("Can't open database \"").append(filename).append("\"").toString());
	    e.printStackTrace();
	    System.exit(16);
	}
	if (!fsf.OK()) {
	    System.out.println(new StringBuffer().append("Database \"").append(filename).append("\" appears to be empty").toString());
	    System.exit(16);
	}

	// Order matters because each file object is built from an earlier one: indx and ff from fsf,
	// hedr and post from ff, and list from post.
	try {
	    indx = new IndxFile(fsf);
	    ff = new FragmentFile(fsf);
	    hedr = new HedrFile(ff);
	    post = new PostFile(ff);

            list = new MappedPostingsList(post);
	} catch(IOException e) {
	    System.out.println(new StringBuffer().append("Can't open database \"").append(filename).append("\"").toString());
	    e.printStackTrace();
	    System.exit(16);
	}
    }

    private static void processDatabase(Vector v, String fname) {
	long postings = 0L;
	long totalterms = 0L;
	long value = 0L;
	int numTermsFound = 0; // number of terms found in index
	// Counts are stored as strings, so the later grouping and sorting compare text. A term string
	// seen under two indexes keeps the last count.
	Hashtable posthash = new Hashtable(); //key = term; value = postings size

	//timer for getting elapsed time
	long timer = -System.currentTimeMillis();

	/* local stuff */
	Pointer data = null;
	Pointer postptr = null;
	PostingsEntry pe = null;
	Hashtable postes = new Hashtable();
	int rid = -1;

	try {
            Term term = indx.getFirstTerm();
            // Unless the first term's index ID is 99999, the inner loop is skipped on the first
            // pass. indexID is then taken from that term and the outer loop comes back to process
            // it.
            int indexID = 99999;
            
            while (term != null)
            {
                while (term!=null && (term.getIndexID()==indexID))
                {
		    posthash.put(term.getTerm(), String.valueOf(term.getPostings()));
                    list.reset(term.getData(), term.getPostings());
                    int ltype = list.originalListType;
                    MapData md = list.mapData[0] ;
                    String recids = "";
		    // collect each distinct record in the list
		    for (int r = md.smallestRecordID; r<=md.largestRecordID; r++)
		    {
			// Each ID in the map's range is asked for an entry, and postes keeps the first entry
			// per record ID, so its size is the number of distinct records. An IOException for one
			// ID is printed and the scan goes on.
			try
			{
			    pe = list.getNextEntry(r, false);
			    rid = pe.getRecordID();
			    if (!postes.containsKey(String.valueOf(rid)))
			    {
				postes.put(String.valueOf(rid), pe);
				recids += String.valueOf(rid);
			    }
			} catch (IOException ex) {
			    ex.printStackTrace();
			}
		    }
		    System.out.println(new StringBuffer().append("[").append(term.getTerm()).append(":").append(md.toString()).append(":").append(postes.size()).append("]").toString());

                    term.free();
                    term = indx.nextTerm(term);
		    // Cleared per term so the next count starts from zero.
		    postes.clear();
                }
                if ((indexID!=99999) && debug)
                    System.out.println(new StringBuffer().append("Timer: ").append(System.currentTimeMillis()+timer).toString());
                if (term==null)
                    break;
                // A term whose index ID is Integer.MAX_VALUE ends the walk without being
                // processed.
                if ((indexID = term.getIndexID())==Integer.MAX_VALUE)
                    break;
                if (debug)
                    System.out.println(new StringBuffer().append("\nCollecting information for index ").append(indexID).toString());
            }
        } catch (Exception e) {
            // Any other failure skips the summary; main still closes the database.
            e.printStackTrace();
            return;
        }

	/* now count all the postings sizes */
	Enumeration e = posthash.keys();
	Hashtable sizes = new Hashtable();
	Vector vec = null;
	Vector sizelist = new Vector();
	String k;
	String s;

	// Inverts posthash: sizes maps each count to the terms that have it, and sizelist collects
	// each count once, when first seen.
	while(e.hasMoreElements()) {
	    k = (String)e.nextElement();
	    vec = (Vector)sizes.get(posthash.get(k));
	    if (vec==null) {
		vec = new Vector();
		sizelist.addElement(posthash.get(k));
	    }
	    vec.addElement(k);
	    sizes.put(posthash.get(k),vec);
	}
	// Sorted as strings, so counts "10", "2" and "9" print in that order.
	sizelist = getSortedVector(sizelist);

	//now stuff with sorted info
	for(int q=0; q<sizelist.size(); q++) {
	    s = (String)sizelist.elementAt(q);
	    System.out.println(new StringBuffer().append("\nTerms with ").append(s).append(" postings \n").append("_______________________________").toString());
	    vec = (Vector)sizes.get(s);
	    printSortedVector(vec);
	}
    }

    //private routine to return a sorted vector
    private static Vector getSortedVector(Vector v) {
	Vector a = new Vector();
	int i,j;
	String s;

	// Selection sort that empties the caller's vector. Each pass removes the smallest remaining
	// string, taking the first one on ties, and appends it to the result.
	while (v.size() > 0) {
	    //find smallest element and move it to the result
	    j = 0;
	    s = (String)v.elementAt(0);
	    for(i=1; i<v.size(); i++) {
		if (s.compareTo((String)v.elementAt(i))>0) {
		    s = (String)v.elementAt(i);
		    j = i;
		}
	    }

	    v.removeElementAt(j);
	    a.addElement(s);
	}

	return a;
    }

    //private routine to print a sorted vector
    private static void printSortedVector(Vector v) {
	int i, j;
	String s;

	// Same selection as getSortedVector, but each term is printed as it is removed, leaving the
	// group's vector in sizes empty.
	while (v.size() > 0) {
	    j = 0;
	    s = (String)v.elementAt(0);
	    for(i=1; i<v.size(); i++) {
		if (s.compareTo((String)v.elementAt(i))>0) {
		    s = (String)v.elementAt(i);
		    j = i;
		}
	    }
	    v.removeElementAt(j);
	    System.out.println(new StringBuffer().append("    ").append(s).toString());
	}
    }

    private static void usage() {
	   System.out.println("\nusage: java AnalyzePostings <dbname>");
	   System.exit(16);
    }
}
