package ORG.fenrotra.pears.SmartReplacement;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.db.Db;
import ORG.fenrotra.db.PartialResults;
import ORG.fenrotra.log.Log;
import ORG.fenrotra.log.UserLog;
import ORG.fenrotra.pears.IndexRoutines.SmartWords;
import ORG.fenrotra.pears.dbs.ddc21.ddc21briefTextFmt;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.z39.AccessControl;
import ORG.fenrotra.z39.DbPresentData;
import ORG.fenrotra.z39.Diagnostic1;
import ORG.fenrotra.z39.OtherInformation;
import ORG.fenrotra.z39.TermComponentPostings;
import ORG.fenrotra.z39.Z39session;
import ORG.fenrotra.z39.client.Z39search;
import ORG.fenrotra.z39.oclcUserInformation8;
import ORG.fenrotra.zbase.access.DefaultAccessClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Classifier (ala a SMART engine) object handles the mechanics of communicating
 * with SMART and obtaining clasification results.<br/>
 * Without a <code>Db</code> the <code>Classifier</code> works through
 * <code>SmartClient</code> instances, one per database and scoring scheme.<br/>
 * Operation is as follows:
 * <ul>
 *   <li>Create an independent connection to SMART</li>
 *   <li>Send in "raw text" -- it will get normalized, Smartized, and classified</li>
 *   <li>Get a string of ranked classifications back</li>
 * </ul>
 * 
 */
public class Classifier 
{
	/**
	 * True only when a Z39session was supplied; while it is true, clients are never disconnected
	 * by this class.
	 */
	boolean externalClient = false;
	
	/**
	 *  if Db is non-null the classifier will use a Ber::Db environment
	 */
	Db db = null;
	
	/**
	 *  what we use to format results
	 */
	ddc21briefTextFmt formatter = null;
	
	/**
	 * total number of milliseconds spent on classification -- divide by 1000
	 * to get seconds.
	 */
	double totalMilliSeconds = 0;
	
	/**
	 * Maps "database:scheme" to its SmartClient; used only when db is null.
	 */
	Hashtable clientTable = new Hashtable();
	Hashtable dbTable = new Hashtable();
	
	/**
	 * reusable holder for the terms extracted by prep
	 */
    Hashtable extractedTerms = new Hashtable();
	int numSearches = 0;

	/**
	 * defaults for a local instance of the classification server
	 */
	int port = 10000;
	
	/**
	 * total number of requests we've served -- divide milliseconds
	 * by this number to get average speed
	 */
	long totalRequests = 0;

	Object userData = null;
	/**
	 * Replaced on every search that carries oclc8 information, and otherwise kept from the
	 * previous search.
	 */
	oclcUserInformation8 oclc8 = null;

	/**
	 * normalizer class gives us access to our common normalization
	 * methods enabling us to encode raw text in a consistent manner
	 */
	SmartWords normalizer = new SmartWords();

	/**
	 * host is the server host that houses the classification server
	 */
	String host = "smart.example"; // the host this server client wants
	
	/**
	 * the ID of the connection between "us" and the Smart client server
	 */
	String sessionId = null; 
	
	/**
	 * The instance of the class that constructs z39 query structures on the fly
	 */
	Z39search searchMaker = null;
	
	Z39session z39session = null;


	
	public Classifier(String inifileName) throws Diagnostic1
	{
		try 
		{
			IniFile inifile = new IniFile(inifileName);
	    	UserLog log = new UserLog();
	    	log.open("DbDemoUser", "DbDemoLog", null);
			// Log.out is static, so this replaces the log for every user of Log in the process.
			Log.out = log; // yuch
			db = Db.SetupDatabase(inifile, "database");
		}
	    catch (Exception e)
	    {
	    	System.out.println("Unable to connect to database defined in '"+inifileName+"'");
	    	e.printStackTrace();
	    	// A bad ini file or database ends the whole process with status 16 rather than
	    	// throwing to the caller.
	    	System.exit(16);
	    }

		setupClassifierFromDb();
	}
	
	public Classifier(Z39session client)
	{
		z39session = client;
		externalClient = true;
	}
		
	public Classifier() 
	{
		host = "smart.example";
		port = 12344;
	}
	
	public Classifier(String host, int port) 
	{
		this.host = host;
		this.port = port;
	}
	
	public Classifier(Db db) throws Diagnostic1 
	{
		this.db = db;
		setupClassifierFromDb();
	}
	
	/**
	 * sets up the logging, the db user data and connection, the
	 * query builder and the result formatter.
	 * @throws Diagnostic1
	 */
	private void setupClassifierFromDb() throws Diagnostic1
	{
    	UserLog log = new UserLog();
    	log.open("DbDemoUser", "DbDemoLog", null);
		Log.out = log; // yuch
		// The user data is also stored under its Db in dbTable, and every search, present and
		// delete passes it back.
		userData = db.initDbUserData("SMART Classifier", new DefaultAccessClient(), log, dbTable);
		dbTable.put(db, userData);
		db.connect(null, userData);
		searchMaker = new Z39search();
		formatter = new ddc21briefTextFmt();
	}
	
	//------------------------------------------------------------------------
	// classifier pooling. The pool is a short list of these instances 
	//------------------------------------------------------------------------
	private static Vector classifierPool = new Vector();
	
	/**
	 * get an instance from the pool. create one if necessary. <br/>
	 * pooling keeps the number of client objects small
	 * 
	 * @param host
	 * @param port
	 * @return
	 */
	public static synchronized Classifier newClassifier(String host, int port)
	{
		// Pooled instances are reused last in, first out. A reused instance keeps the host and
		// port it was created with; the arguments apply only when the pool is empty.
		int size = classifierPool.size();
		Classifier c;
		// get from stack
		if (size > 0)
		{
			c = (Classifier) classifierPool.elementAt(size-1);
			classifierPool.removeElementAt(size-1);
		}
		else
			c = new Classifier(host, port);
		return c;
	}
	
	/**
	 * return an instance to the pool
	 */
	public synchronized void free()
	{
		// The instance goes back on the shared static pool, so the caller must not use it after
		// this call.
		classifierPool.addElement(this);
	}
	
	//=====================================================================
	//
	// public interface
	//
	//=====================================================================
	public void classify(String scoringScheme, 
			                    int numberToRetrieve,
			                    String databaseName, 
			                    String textToClassify, StringBuffer results)
	{
		// Both paths append to the buffer, so it is emptied first. Stale text from an earlier call
		// would otherwise precede the new results.
		results.setLength(0); // clear the results
		
		// The constructor chosen decides the path: any Db constructor uses the local database, all
		// others use SmartClient connections.
		if (db == null)
		{
			z39Classify(scoringScheme, numberToRetrieve,
					      databaseName, textToClassify, results);
		}
		else
		{
			dbClassify(scoringScheme, numberToRetrieve,
				      databaseName, textToClassify, results);
		}
	}
	
	void dbClassify(String scoringScheme, 
	                int numberToRetrieve,
	                String databaseName, 
	                String query, StringBuffer results)
	{
		int postings = 0;
		// Each search gets its own result set name from the counter ("1", "2", ...). The same name
		// is used to present and then delete the hitlist at the end.
		String rsName = new String(String.valueOf(++numSearches));
		BerString z39request = null;
		query = prep(query);
		long start = System.currentTimeMillis();
		z39request = searchMaker.Request(0, 0, 0, 0, 
								1,
								rsName,
								"a",
								"b",
								"c",
								null,
								query, 
								101,
								"1.2.840.10003.10.1000.17.3",
								null,
								null,
								null,
								query,
								null,
								0,
								0);
		if (z39request == null)
		{
			System.out.println("error parsing query -- nothing to do");
			return;
		}
		DataDir zrequestDir = new DataDir(z39request);
		DataDir boolQueryDir = zrequestDir.child();
		// The request is a BER tree; this walk stops at the child whose field id is 21, and the
		// next step reaches inside it through child().child().next(). If the built request has no
		// such child, the walk runs off the end of the list.
		while (boolQueryDir.fldid() != 21)
			boolQueryDir = boolQueryDir.next();
		
		// step inside the boolean operator tree and take its
		// operand (should be an APT)
		DataDir rpnElementDir = boolQueryDir.child().child().next();
		
		// step over to addInfUserData and get the one for oclc8Id
		DataDir addInfUserDataDir = zrequestDir.child();
		// The same scan from the first child stops at field id 203. getOID then looks there for
		// the entry with the oclc8 OID, and next() after that entry holds the user information
		// passed to the search.
		while (addInfUserDataDir.fldid() != 203)
			addInfUserDataDir = addInfUserDataDir.next();
		// pick up the oclc8 user information, if there is one
		addInfUserDataDir = OtherInformation.getOID(
								addInfUserDataDir,
							    "1.2.840.10003.10.1000.17.8");
		if (addInfUserDataDir != null)
			oclc8 = new oclcUserInformation8(addInfUserDataDir.next());
			
		try {		
			postings = db.search(null, // session
							  rsName, 
							  true, 
							  rpnElementDir,
							  false,
							  oclc8,
							  userData);
			// if we got results, retrieve 'em
			if (postings > 0)
			{
				DbPresentData presentData[] = db.present(rsName, 
						                                 1, 
						                                 Math.min(numberToRetrieve, 20), 
						                                 "bscores", 
						                                 "1.2.840.10003.5.1000.17.1", userData);

				// generate a simple text summary 
				for (int i = 0; i < Math.min(numberToRetrieve, 20) && i < postings; ++i)
				{
					zrequestDir =
						new DataDir(formatter.doFormat(
										new DataDir((BerString)presentData[i].data)));
					// grab the results
					results.append(zrequestDir.getString());
				}
			}
			// put the query vector
			results.append("Query vector\n");
			// After the ranked lines comes a "Query vector" block. It has one line per component
			// with a nonzero count, holding the stemmed term behind four zero columns.
			TermComponentPostings components[] = oclc8.components();
			if (components != null)
				for (int i = 0; i < components.length; ++i)
					// there was a query term
					if (components[i].count > 0) 
					{
						// add the stemmed query term
						String term = components[i].term();
						Pointer word = new Pointer(term);
						SmartWords.stem(word);
						term = new String(word.chars, word.offset, word.length);
						results.append("0\t0\t0\t0\t").append(term).append("\n");
					}
		}
        catch (AccessControl e)
        {
    		e.printStackTrace();
        }
        catch (Diagnostic1 e)
        {
    		e.printStackTrace();
        }
        catch (PartialResults e)
        {
    		e.printStackTrace();
        }
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		try {
    			db.deleteHitlist(rsName, userData);
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    	long end = System.currentTimeMillis();
    	totalMilliSeconds += end - start;
    	totalRequests++;
	}

	
	void z39Classify(String scoringScheme, 
			                    int numberToRetrieve,
			                    String databaseName, 
			                    String textToClassify, StringBuffer results)
	{
		// a three digit class number given as database name means ddc21
		if (databaseName.length() == 3)
			try {
				// check for an int.
				Integer.parseInt(databaseName);
	
				System.out.println("z39Classify: somebody requested='"+databaseName+"' change to 'ddc21'");
				databaseName = "ddc21";
			}
			catch (Exception e)
			{
				// not numeric: keep the name as given
			}
		
		// One SmartClient is kept per database and scheme pair. numberToRetrieve is fixed into a
		// client only when it is created; later calls pass their own value per request.
		String key = databaseName+ ":" +scoringScheme;
		SmartClient theClient = (SmartClient) clientTable.get(key);
		if (theClient == null)
		{
			try {
				// if we have a client passed in, use it
				if (z39session != null)
				{
					theClient = new SmartClient(z39session, databaseName);
				}
				else
				{
					// otherwise, connect
					theClient = new SmartClient(host,port,databaseName,
							scoringScheme, Integer.toString(numberToRetrieve));
				}
				clientTable.put(key, theClient);
			}
		    catch (Exception e)
		    {
		    	// could not create the client
		   		System.out.println("From classify:");
		   		System.out.println(e);
		   		System.out.println(scoringScheme+" "+databaseName);
		   		// On a failed connect the caller gets an empty buffer, and nothing is cached, so
		   		// the next call tries to connect again.
		   		results.setLength(0);
		   		return;
		    }
		}

		textToClassify = prep(textToClassify);
		
		try {
			// send the prepared text and time the request
			long start = System.currentTimeMillis();
			results.append(theClient.converseWithSmart(textToClassify, numberToRetrieve));
			long end = System.currentTimeMillis();
			totalMilliSeconds += end - start;
			totalRequests++;
		} catch (AccessControl e) {
			e.printStackTrace();
			System.out.flush();
			// disconnect -- don't know what state this client is in!
			if (!externalClient)
				theClient.disconnect();
			clientTable.remove(key);
		}
		catch (Exception e) {
			// get rid of this client -- we don't know what state it is in!
			e.printStackTrace();
			System.out.flush();
			if (!externalClient)
				theClient.disconnect();
			clientTable.remove(key);
		}
	}

	/**
	 * be nice to whatever's out there. 
	 */
	public void disconnect() 
	{
		// walk down to each client and have it close
		// its connection
		Enumeration keys = clientTable.keys();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			SmartClient theClient = (SmartClient) clientTable.get(key);
			System.out.println("Closing connection to "+theClient);
			// Connections owned by a supplied session are left open; only the table entries go.
			if (!externalClient)
				theClient.disconnect();
			clientTable.remove(key);
		}
	}
	
	public void dumpStatistics() 
	{
		System.out.println(toString());
	}
	
	/**
	 * Closing the clients here covers instances that are never explicitly disconnected.
	 */
	protected void finalize() throws Throwable {
		disconnect();
	}
	
	public String toString() {
		// With no requests, or zero elapsed time, the averages print as NaN or Infinity, because
		// double division by zero doesn't throw.
		double seconds = totalMilliSeconds/1000.0;

		StringBuffer sb = new StringBuffer();
		
		sb.append("For ")
		  .append(totalRequests)
		  .append(" classification requests taking ")
		  .append(" a total of ")
		  .append(seconds)
		  .append(" seconds, ")
		  .append("the average time per request was: ")
		  .append(seconds/(double)totalRequests)
		  .append(" seconds")
		  .append("the average request per second was: ")
		  .append((double)totalRequests/seconds)
		  .append(" requests")
		  ;
		return sb.toString();
	}
	
	
	private static void usage() 
	{
        System.out.println("usage: java Classifier [-h<host>] [-p<port>] [-d<dbName>] [-t<text>]\n" +
                           "\t[-n<numWanted>] [-s<rankingScheme>]\n" +
                           "\twhere:\n" +
                           "\t\t-h defaults to smart.example\n" +
                           "\t\t-p defaults to 10000\n" +
                           "\t\t-d defaults to 034\n" +
                           "\t\t-t defaults to algebraic topology\n" +
                           "\t\t-n defaults to 20\n" +
                           "\t\t-s defaults to ATC\n");
        System.exit(16);
	}
		                    
    public static void main(String args[]) 
    		throws Diagnostic1, IOException
    {
    	boolean fRegressionTest = false;
    	Classifier classifier = null;
        Db db = null;
        IniFile inifile = null;
        int num = 20;
        int port = 10000;
        String dbName = "ddc21";
        String host = "smart.example";
        String inifileName = null;
        String scheme = "ATC";
        String text = "html "+
        	"head "+
        	"meta name generator content anonymous "+
        	"meta name description content national cryptologic museum home page "+
        	"meta name keywords content national security agency central security service "+
        	"nsa css cryptology code secrets security technology history services museum "+
        	"national cryptologic museum jobs school mathematics mathematician "+
        	"title nsa national cryptologic museum title "+
        	"head body bgcolor ffffff name pgtop "+
        	"table width border cellspacing cellpadding font helvetica "+
        	"href index html "+
        	"img src images logotypeblue gif alt nsa logotype hspace border align left "+
        	"center national cryptologic museum center font table "+
        	"width table width border cellspacing cellpadding width bgcolor lightsteelblue "+

        	"width valign top "+
        	"bgcolor lightsteelblue "+

        	"font size face helvetica national cryptologic museum font img src images tpixel gif "+
        	"width height alt "+


        	"table cellspacing cellpadding width width font size face helvetica "+
        	"href tour html "+
        	"museum exhibits img src images tpixel gif width height alt "+
        	"href map html hours directions img src images tpixel gif width height alt "+
        	"href display c130 index html national vigilance park font table font size face helvetica "+
        	"img src images tpixel width height alt "+
        	"href programs employ index html employment opportunities img src images tpixel gif "+
        	"width height alt href docs history index html nsa cryptologic history "+
        	"img src images tpixel gif width height alt href math index html mathematics education "+
        	"img src images tpixel gif width height alt "+
        	"href index html nsa home page font "+
        	"width width valign top "+
        	"national cryptologic museum provides peek behind curtain once secret world exploitation "+
        	"enemy cryptology protection american communications these complementary activities "+
        	"been critical importance both peace war since foundation our nation knowledge about them "+
        	"has past been limited privileged few national cryptologic museum opened public december "+
        	"since then has been host numerous government private tour groups interested individuals museum offe";

        
        text = 
        	"bird links "
        	+"world bird links world back birds bec north america usa canada central america caribbean south america europe asia middle east africa oceania antarctica specific bird species bird webcam bird conservation images sounds museum scientific links newgroups bird magazines bird related material optics software books travels tours select region map "
        	+"search site "+
        	    "anna berglund september number bird links edition best bird web sites birding hotspots around world virtual birder birder home page birding web next generation bird about european birds northern prairie science centre very nice incredible amount information birding canada theo marsh roger tory peterson tribute page hummingbirds oriental bird club african bird club neotropical bird club nhbs natural history book service booknet birding indonesia kim hallam world conservation monitoring centre birds watch protected areas shorebird photo quiz christmas bird count database project sounds european birds paolo renzi eurobirdnet italia"+
        	    " more come global links worldwide organizations information birdlife international partners world wildlife fund world conservation monitoring centre protected areas around world natural heritage sites unesco worldtwitch other lists birdlinks birdlinks jan kees dorland sven holt mirror site neil carden mirror usa links icons odd arne lystad ornithological web library many links lou merritt href http www birder com";		
        
        StringBuffer response = new StringBuffer();
        
        for (int i = 0; i < args.length; ++i)
        {
        	System.out.println("\t"+args[i]);
        	// Any argument not starting with '-' prints usage and exits with status 16.
        	if (args[i].charAt(0) == '-')
	        	switch (args[i].length() > 1 ? args[i].charAt(1) : ' ')
	        	{
	        		case 'd' :
	        			dbName = args[i].substring(2);
	        			break;
	        		case 'f' :
	        			switch (args[i].charAt(2))
	        			{
	        				case 't' :
	        					fRegressionTest = true;
	        					break;
	        				default:
	        		        	System.out.println("unrecognized flag '"+ args[i] + "'");
	        		        	usage();
	        			}
	        			break;
	        		case 'h' :
	        			host = args[i].substring(2);
	        			break;
	        		case 'i' :
	        			// -i accepts its value either attached or as the next argument; the
	        			// separate form consumes that argument.
	        			if (args[i].length() > 2)
	        				inifileName = args[i].substring(2);
	        			else
	        				inifileName = args[++i];// hope they know what they are doing
	        			try {
	        				inifile = new IniFile(inifileName);
	        			}
	        			catch (Exception e)
	        			{
	        				System.out.println("Cannot open databases ini file '"+inifileName);
	        				System.exit(16);
	        			}
	        			break;
	        		case 'n' :
	        			num = Integer.parseInt(args[i].substring(2));
	        			break;
	        		case 'p' :
	        			port = Integer.parseInt(args[i].substring(2));
	        			break;
	        		case 's' :
	        			scheme = args[i].substring(2);
	        			break;
	        		// A bare -t sets text to null, which selects the interactive loop below.
	        		case 't' :
	        			// if there was no 't' arg, they must want to
	        			// drop into interactive classification mode
	        			if (args[i].length() > 2)
	        				text = args[i].substring(2);
	        			else
	        				text = null;
	        			break;
	        		default:
	        			System.out.println("unrecognized argument!");
	        			usage();
	        	}
        	else
        		usage();
        }
        
        if (inifile == null)
        {
            classifier = new Classifier(host, port);
        }
        else
        {
        	// create a database connection
        	try {
            	UserLog log = new UserLog();
            	log.open("DbDemoUser", "DbDemoLog", null);
				Log.out = log; // yuch
    			db = Db.SetupDatabase(inifile, "database");
    		}
    	    catch (Exception e)
    	    {
    	    	System.out.println("Unable to connect to database defined in '"+inifileName+"'");
    	    	e.printStackTrace();
    	    	System.exit(16);
    	    }
    	    classifier = new Classifier(db);
        }
        
        // run from cmdline
        if (text != null)
        {
    		classifier.classify(scheme, num, dbName, text, response);
    		System.out.println(response);
    		// -ft (regression mode) suppresses the timing line so output can be compared between
    		// runs.
    		if (!fRegressionTest)
    			System.out.println("Classification Time: "+classifier.totalMilliSeconds+" ms");
        }
        else // we use text==null to indicate open the program for input
        {
        	BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        	try {
        		// The loop stops at end of input or at the first empty line.
        		while ((text = stdin.readLine()) != null && text.length() != 0)
        		{
            		double before = classifier.totalMilliSeconds;
            		classifier.classify(scheme, num, dbName, text, response);
            		System.out.println(response);
            		if (!fRegressionTest)
            			System.out.println("Classification Time: "+(classifier.totalMilliSeconds - before)+" ms");
        		}
        	}
        	catch (IOException e)
        	{
        		System.out.println("eof");
        	}
        }
        classifier.disconnect();
    }
    
    /**
     * extract the terms of the text and wrap them as a single quoted query<br/>
     * 
     * 
     * @param query
     * @return
     */
    private String prep(String query)
    {
		normalizer.extractTerms(query, null, null, extractedTerms, null, 1);
		Enumeration enumer = extractedTerms.keys();
		StringBuffer newQuery = new StringBuffer();
		// wrap as a single APT
		newQuery.append('"');
		while (enumer.hasMoreElements()) 
		{
			Pointer temp = (Pointer)enumer.nextElement();
			
			// Terms come out in Hashtable key order, not text order, and repeated words appear
			// once. For example, "bird links bird" gives "bird links "/u=1;s=8 or "links bird
			// "/u=1;s=8, with a space before the closing quote.
			String term = temp.toStringVar();
			newQuery.append(term).append(' ');
		}
		newQuery.append('"').append("/u=1;s=8");
		
		// The holder is reused across calls, so it must be cleared here or the next text would
		// inherit these terms. Empty text still yields a query: ""/u=1;s=8.
		extractedTerms.clear(); // empty the list
		return newQuery.toString();
    }

}
