/*
 * Compares two Pears databases from the command line by running one DiffDBOpenDBThread per
 * database in parallel, waiting for both, then matching their per-index summary strings position
 * by position. Where a pair of summaries differs, it reads the tmp term files the threads wrote
 * and prints terms seen on one side only ('<' first, '>' second) or differing ('|'), with optional
 * hex, data and posting-count detail. Flags parsed by getArgs set the static switches used
 * throughout. The process exits with status 16 on bad arguments, open failures or any mismatch.
 */
package ORG.fenrotra.pears.RegressionTest;

import ORG.fenrotra.pears.util.DBDesc;
import ORG.fenrotra.pears.util.DBReporter;
import ORG.fenrotra.pears.util.FragmentFile;
import ORG.fenrotra.pears.util.FreespaceFile;
import ORG.fenrotra.pears.util.HedrFile;
import ORG.fenrotra.pears.util.IndxFile;
import ORG.fenrotra.pears.util.PostFile;
import ORG.fenrotra.pears.util.Term;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/*
Compares two Pears databases index by index and reports the differences.
*/
public class DiffDb {
	/** holds objects for the database */
	static DBDesc dbdesc=null;
	static DBReporter dbr=null;
	static HedrFile hedr=null;
	static int maxTerms=100;
	static int numTermsKept=0;
	static FragmentFile ff=null;
	static FreespaceFile fsf=null;
	static IndxFile indx=null;
	static PostFile post=null;
	/** name of the database we're working on */
	static String dbname1=null;
	/** name of the database file */
	static String filename;
	/** name of the database we're differencing against */
	static String dbname2=null;

	static Term[] terms;
	/** enable debugging */
	static boolean debug=false;
	/** delete tmp files if true */
	static boolean deleteterms=true;
	/** display in hex? */
	static boolean hexlify=false;
	/** display data as well? */
	static boolean showdata=false;
	/** skip posting info? */ 
	static boolean ignoreposts=false;
	/** term counter for display */
	static long dbt1=0,dbt2=0;
	
	public static void main(String args[]) {
		Date dt=new java.util.Date();
		Vector DbStruct1=null,DbStruct2=null;
		
		System.out.println("DiffDb starting on "+dt);
		getArgs(args);
		if(dbname2==null)
			usage();
		// Each worker is wrapped in a new Thread so both databases are read at the same time.
		// Results are read only after both joins.
		DiffDBOpenDBThread dbopen1=new DiffDBOpenDBThread(dbname1,debug);
		DiffDBOpenDBThread dbopen2=new DiffDBOpenDBThread(dbname2,debug);
		Thread t1=new Thread(dbopen1);
		Thread t2=new Thread(dbopen2);
		t1.start();
		t2.start();
		try {
			t1.join();
			t2.join();
		} catch(Exception e) {
			e.printStackTrace();
		}
		DbStruct1=dbopen1.getResults();
		DbStruct2=dbopen2.getResults();
		dbt1=dbopen1.getTotalTerms();
		dbt2=dbopen2.getTotalTerms();
		checkDatabase(DbStruct1,DbStruct2,dbt1,dbt2,dbname1,dbname2);
	}

	private static void checkDatabase(Vector v1,Vector v2,long l1,long l2,
						String d1,String d2) {
		System.out.println("comparing databases");
		Enumeration ids1=v1.elements();
		Enumeration ids2=v2.elements();
		boolean err=false;
		Vector in1=new Vector(),in2=new Vector();
		Vector termv=new Vector();
		
		// Summaries are paired by position, not by index ID, so an index missing on one side
		// shifts every later pair and shows up as mismatches.
		while(ids1.hasMoreElements() && ids2.hasMoreElements()) {
			String id1=(String)ids1.nextElement();
			String id2=(String)ids2.nextElement();
			in1.clear(); in2.clear(); // make sure they're clear
			// The term files hold "term hash" lines in index order. They are read even for
			// matching pairs and then deleted below.
			readTermlist(in1,d1+id1);
			readTermlist(in2,d2+id2);
			if(!id1.equals(id2)) {
				System.out.println("Mismatch on: \n<indexID.TermsFound.Value.postings>\n<"+id1+">\n<"+id2+">");
				// displayProblem returns the highest differing field position, so 3 means the
				// postings counts differ regardless of the other fields.
				int errorField=displayProblem(id1,id2);
				err=true;
				Enumeration terms1=in1.elements();
				Enumeration terms2=in2.elements();
				String dbterm1="";
				String dbterm2="";
				System.out.println("term info\n--------------");
				while(terms1.hasMoreElements() && terms2.hasMoreElements()) {
					dbterm1=(String)terms1.nextElement();
					dbterm2=(String)terms2.nextElement();
					// When terms differ, a second-list term that also appears in the first marks
					// dbterm1 as present only in the first database, and the extra read skips one
					// element of that list. The reverse case does the same for the second list.
					if(!dbterm1.equals(dbterm2)) {
						if(in1.contains(dbterm2)) {
							System.out.println("< "+dbterm1+"("+dbterm1.length()+")");
							if(terms1.hasMoreElements()) {
								dbterm1=(String)terms1.nextElement();
							}
						}
						else if(in2.contains(dbterm1)) {
							System.out.println("> "+dbterm2+"("+dbterm2.length()+")");
							if(terms2.hasMoreElements()) {
								dbterm2=(String)terms2.nextElement();
							}
						}
						else {
							if(hexlify) {
								hexlifyOutput(dbterm1,dbterm2);
							}
							else
								System.out.println("|  "+dbterm1+"("+dbterm1.length()+"), "+dbterm2+"("+dbterm2.length()+")");
						}
						if(showdata) {
							// A term's position in its term list is the line of its data in the
							// .terms file, since both were written per term in the same order.
							System.out.println(d1+"-------->\n["+dbterm1+"]"+findDataForTerm(d1+id1,in1.indexOf(dbterm1)));
							System.out.println(d2+"-------->\n["+dbterm2+"]"+findDataForTerm(d2+id2,in2.indexOf(dbterm2)));
						}
					}
				}
				// Terms left after the shorter list runs out exist on one side only.
				if(terms1.hasMoreElements()) {
					while(terms1.hasMoreElements()) {
						dbterm1=(String)terms1.nextElement();
						System.out.println("< "+dbterm1+"("+dbterm1.length()+")");
					}
				}
				else if(terms2.hasMoreElements()) {
					while(terms2.hasMoreElements()) {
						dbterm1=(String)terms2.nextElement();
						System.out.println("> "+dbterm1+"("+dbterm1.length()+")");
					}
				}
				System.out.println(" ");
				if(errorField==3&&!ignoreposts)
					showPostingInfo(d1+id1+".postct",d2+id2+".postct");
				System.out.println(" ");
			}
			// Deletes all six tmp files for this pair, matched or not. Files of summaries without
			// a partner are left in place.
			if(deleteterms) {
				deleteFile(d1+id1);
				deleteFile(d2+id2);
				deleteFile(d1+id1+".terms");
				deleteFile(d2+id2+".terms");
				deleteFile(d1+id1+".postct");
				deleteFile(d2+id2+".postct");
			}
		}
		// A side counts as larger when it has extra index summaries or more total terms. A total
		// of -1 marks a failed walk.
		if(ids1.hasMoreElements() || l1>l2) {
			err = true;
			System.out.println("The "+d1+" database is larger.");
		}
		else if(ids2.hasMoreElements() || l2>l1) {
			err=true;
			System.out.println("The "+d2+" database is larger.");
		}
		System.out.println(d1+" has "+l1+" terms\n"+d2+" has "+l2+" terms\n");
		if(err)
			System.out.println("The databases do not match...");
		else
			System.out.println("The databases look fine!");
		System.out.println("Finished comparing!");
		// Exit status 16 signals a mismatch; a match returns normally.
		if(err)
			System.exit(16);
	}

	/**
	 * Rereads the whole .terms file on each call and returns line indx. A negative indx would
	 * throw.
	 */
	private static String findDataForTerm(String fname,int indx) {
		Vector v=new Vector();
		readTermlist(v,fname+".terms");
		return (String)v.elementAt(indx);
	}

	private static int displayProblem(String id1,String id2) {
		StringBuffer error=new StringBuffer();
		// Appending ". " gives the last field a trailing dot, so "3.2.-200.7" splits into 3, 2,
		// -200 and 7. A mismatch in a later field overwrites err.
		id1+=". ";
		id2+=". ";
		int err=0;
		String[] fields={"IndexID","TermsFound","Value","Postings Count"};
		for(int i=0;i<4;i++) {
			String field1=id1.substring(0,id1.indexOf('.'));
			id1=id1.substring(id1.indexOf('.')+1);
			String field2=id2.substring(0,id2.indexOf('.'));
			id2=id2.substring(id2.indexOf('.')+1);
			if(!field1.equals(field2)) {
				error.append(fields[i]+" does not match ("+field1+"!="+field2+")\n");
				err=i;
			}
		}
		System.out.println(error.toString());
		return err;
	}

	private static void deleteFile(String fname) {
		// Uses the same name mapping as the thread's writers, so it removes exactly the file that
		// was written.
		fname=fname.replace('/','_');
		fname="tmp."+fname;
		try {
			if(debug)
				System.out.println("deleting "+fname);
			File f=new File(fname);
			f.delete();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders each byte as two hex digits stacked vertically, with high digits on the first line
	 * and low digits on the second, so they sit under the term's characters. E.g. byte 0x41 gives
	 * "4" over "1".
	 */
	private static String displayHex(byte[] data) {
		StringBuffer sb=new StringBuffer(), l1=new StringBuffer(),l2=new StringBuffer();
		for (int i = 0; i < data.length; i++)
		{
			if ((data[i] & 0xff) < 0x10)
				sb.append(" 0");
			else
				sb.append(" ");
			sb.append(Integer.toString(data[i] & 0xff, 16));
		}
		String t=sb.toString();
		// Steps over the three-character " hh" groups built above; positions i+1 and i+2 are the
		// two digits.
		for(int i=0;i<t.length();i+=3) {
			l1.append(t.charAt(i+1));
			l2.append(t.charAt(i+2));
		}
		return l1.toString()+"\n"+l2.toString();
	}

	private static void getArgs(String[] args) {
		System.out.println("\nArguments:");
		if(args.length==0) {
			System.out.println("\tnone!");
			usage();
		}
			
		// The first non-flag argument becomes dbname1, and every later one overwrites dbname2.
		for(int i=0;i<args.length;i++) {
			System.out.println("\t"+args[i]);
			// An empty argument throws. Unknown letters, and a lone "-", are ignored.
			if(args[i].charAt(0)=='-') {
				switch(args[i].length() > 1 ? args[i].charAt(1) : ' ') {
					default:
						break;
					case 'a':showdata=true;
							 break;
					case 'd':debug=true;
							 break;
					case 'h':hexlify=true;
							 break;
					case 't':deleteterms=false;
							 break;
					case 'p':ignoreposts=true;
							 break;
					// -x sets every display and debug switch but not ignoreposts.
					case 'x':System.out.println("hello!");hexlify=true;debug=true;showdata=true;deleteterms=false;
							 break;
				}
			}
			else if(dbname1!=null&&dbname1.length()>0)
				dbname2=args[i];
			else
				dbname1=args[i];
		}
		System.out.println("");
	}

	private static void hexlifyOutput(String dbterm1,String dbterm2) {
		String h11="",h12="",h21="",h22="";
		// getBytes uses the platform charset, so a multibyte character yields more hex columns
		// than printed characters.
		h11=displayHex(dbterm1.getBytes());
		h12=h11.substring(h11.indexOf('\n')+1);
		h11=h11.substring(0,h11.indexOf('\n'));
		h21=displayHex(dbterm2.getBytes());
		h22=h21.substring(h21.indexOf('\n')+1);
		h21=h21.substring(0,h21.indexOf('\n'));
		System.out.print("| ");
		
		for(int i=0;i<dbterm1.length();i++) {
			// NUL characters print as spaces so they keep their column.
			if(dbterm1.charAt(i)!=(char)0)
				System.out.print(dbterm1.charAt(i));
			else
				System.out.print(" ");
		}
		System.out.print("  ,  ");
		for(int i=0;i<dbterm2.length();i++) {
			if(dbterm2.charAt(i)!=(char)0)
				System.out.print(dbterm2.charAt(i));
			else
				System.out.print(" ");
		}
		System.out.println("     ("+dbterm1.length()+","+dbterm2.length()+")");
		System.out.println("  "+h11+"  ,  "+h21);
		System.out.println("  "+h12+"  ,  "+h22);
	}

	/**
	 * Appends lines to v without clearing it. A missing or unreadable file prints a stack trace
	 * and leaves v unchanged.
	 */
	private static void readTermlist(Vector v,String fname) {
		fname=fname.replace('/','_');
		fname="tmp."+fname;
		try {
			if(debug)
				System.out.println("reading term list for "+fname);
					BufferedReader in=new BufferedReader(new FileReader(fname));
			String s;
			while((s=in.readLine())!=null) {
					v.addElement(s);
			}
			in.close();
		} catch(Exception x) {
			x.printStackTrace();
		}
	}
	
	/**
	 * Compares the two "term:count" files with the same walk as the term list comparison. Their
	 * lines follow Hashtable order, so equal terms may sit at different positions.
	 */
	private static void showPostingInfo(String f1,String f2) {
		System.out.println("posting info\n--------------");
		Vector v1=new Vector(),v2=new Vector();
		readTermlist(v1,f1);
		readTermlist(v2,f2);
		Enumeration terms1=v1.elements();
		Enumeration terms2=v2.elements();
		String dbterm1="";
		String dbterm2="";
		
		while(terms1.hasMoreElements() && terms2.hasMoreElements()) {
			dbterm1=(String)terms1.nextElement();
			dbterm2=(String)terms2.nextElement();
			if(!dbterm1.equals(dbterm2)) {
				if(v1.contains(dbterm2)) {
					System.out.println("< "+dbterm1);
					if(terms1.hasMoreElements()) {
						dbterm1=(String)terms1.nextElement();
					}
				}
				else if(v2.contains(dbterm1)) {
					System.out.println("> "+dbterm2);
					if(terms2.hasMoreElements()) {
						dbterm2=(String)terms2.nextElement();
					}
				}
				else {
					if(hexlify) {
						hexlifyOutput(dbterm1,dbterm2);
					}
					else
						System.out.println("|  "+dbterm1+", "+dbterm2);
				}
			}
		}
		if(terms1.hasMoreElements()) {
			while(terms1.hasMoreElements()) {
				dbterm1=(String)terms1.nextElement();
				System.out.println("< "+dbterm1);
			}
		}
		else if(terms2.hasMoreElements()) {
			while(terms2.hasMoreElements()) {
				dbterm1=(String)terms2.nextElement();
				System.out.println("> "+dbterm1);
			}
		}
	}
	
	/**
	 * Prints the options and then exits with status 16.
	 */
	private static void usage() {
		System.out.println("\nusage: java DiffDb <dbname1> <dbname2> {-a|-d|-h|-x|-t}");
		System.out.println("\t-a = showdata");
		System.out.println("\t-d = debug");
		System.out.println("\t-h = hexlify");
		System.out.println("\t-t = don't delete term files");
		System.out.println("\t-x = all of the above");
		System.out.println("\t-p = ignore postings counts");
		System.exit(16);
	}
}
