package ORG.fenrotra.pears;

import ORG.fenrotra.Newton.db.DbOutOfSyncException;
import ORG.fenrotra.Newton.db.List;
import ORG.fenrotra.Newton.db.NewtonDatabase;
import ORG.fenrotra.Newton.db.Prox;
import ORG.fenrotra.Newton.db.Restrictor;
import ORG.fenrotra.Newton.db.RestrictorSummary;
import ORG.fenrotra.Newton.db.Term;
import ORG.fenrotra.ber.BerProperties;
import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.log.Log;
import ORG.fenrotra.pears.util.DBDesc;
import ORG.fenrotra.pears.util.DataRoutine;
import ORG.fenrotra.pears.util.FastIteratingHashMap;
import ORG.fenrotra.pears.util.FileSet;
import ORG.fenrotra.pears.util.FragmentFile;
import ORG.fenrotra.pears.util.FreespaceFile;
import ORG.fenrotra.pears.util.HedrFile;
import ORG.fenrotra.pears.util.IndxFile;
import ORG.fenrotra.pears.util.LoadedRules;
import ORG.fenrotra.pears.util.NoSuchRecordException;
import ORG.fenrotra.pears.util.PostFile;
import ORG.fenrotra.qparse.IndexMap;
import ORG.fenrotra.qparse.Map;
import ORG.fenrotra.qparse.StopWord;
import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.util.IniFileSection;
import ORG.fenrotra.util.RichProperties;
import ORG.fenrotra.util.sorts;
import ORG.fenrotra.z39.Diagnostic1;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class pears extends NewtonDatabase
{
	final static boolean debug = false;
	final static boolean dummyPearsList = false;	// don't return pearsList objects
	final static boolean dummyPearsTerm = false;	// don't return pearsTerm objects
	final static boolean dummyPearsRestrictor = false;	// don't return pearsRestrictor objects
	/**
	 * Used when a search gives no attributes or maps them to no index.
	 */
	final static String DEFAULT_SEARCH_ATTRIBUTES="default_search";
	final static String DEFAULT_BROWSE_ATTRIBUTES="default_browse";
	/**
	 * Values of the r= relation attribute.
	 */
	final static int LT=1;
	final static int LE=2;
	final static int EQ=3;
	final static int GE=4;
	final static int GT=5;
	final static int WITHIN=7;
	
	/** Each index maps to a FileSet; the main db file maps at index 0 **/
	FastIteratingHashMap files = new FastIteratingHashMap();
	
	String  dbname,
		    filename;
	DBDesc dbdesc;
	BerProperties mergedProperties=new BerProperties();  // properties merged from the database file and the ini file
	boolean isClosed=false;

  /** Already opened file sets by file name, so that a file named more than once is opened only once **/
	Hashtable fileNames=new Hashtable();

	/** Maps index maps to the StopWord list that should be used. Assumes that a given
	    index map always maps to the same StopWord list. **/
	Hashtable mapToStopWords;

	/** Filled in from the database description when the database is opened **/
	int [] leftHandTruncationIndex=null;	// indexes that allow left truncation

	int maxTermExpansion;  // max number of terms to return to a search

	/** Access to main database file via the files HashMap. **/
	Integer integer0 = new Integer(0);
	
	public LoadedRules dataRoutines;   // data routines loaded from the database description
	synonyms synFilter;		// used to filter search strings and searched terms

	public boolean browsableIndex ()
	{
    return true;
  }
	
	public Term browseTerm(String term, String attributes, char direction)
	throws IOException, Diagnostic1
	{
		if (attributes == null || attributes.length() == 0)
		{
			attributes = DEFAULT_BROWSE_ATTRIBUTES;
		}
		String indexes = convertAttributesToIndexes (attributes);
		if (indexes == null)
		{
			indexes = convertAttributesToIndexes (DEFAULT_BROWSE_ATTRIBUTES);
		}
		// 'p' finds the term or the one before it; any other direction uses find. Only the first
		// index id is browsed.
		if (direction == 'p')
		{
			return pearsTerm.findTermOrPrev (term, indexes.charAt(0), files, this);
		}
		
		return pearsTerm.find (term, indexes.charAt(0), files, this);
	}
	
	public void close()
	{
		if (!isClosed)
		{
			// isClosed makes repeat calls do nothing.
			Enumeration enumer = files.elements();
			while (enumer.hasMoreElements())
			{
				FileSet fs = (FileSet) enumer.nextElement();
				if (fs.indexID == 0) System.out.println("Closing the main database file");
				else System.out.println("Closing the file for index "+fs.indexID);
				try
				{
					fs.fsf.close(0);
				}
				catch (IOException e)		{ e.printStackTrace(); }
			}
			isClosed = true;
		}
		
	}
	
	
	public int decodeItemNumber(byte[] buf, int offset)
	{
		System.out.println ("decodeItemNumber called: we don't do that yet.");
		return 0;
	}


	/** Retrieves list of pearsTerm objects.  If truncationAttr==100, don't apply
	  * left or right truncation to terms, but apply server specific normalization rules to
	  * search terms; as when converting &quot;U.S.A.&quot; to &quot;USA&quot;.<P>
	  @param terms an array of search terms; the array is sorted in place
	  @exception Diagnostic1 if we don't handle (left|right) truncation attribute set in attributes.
	  @return <CODE>pearsTerm[]</CODE> which caller should cast to <CODE>Object[]</CODE>,
	  		  containing one pearsTerm for <I>each</I> occurance of each found search term,
	  		  or null if nothing was found
	**/
	public Object findTerms (String[] terms, String attributes, Object userObject)
	throws IOException, Diagnostic1
	{
		Vector termsfound = new Vector(terms.length);
		Thread thread = Thread.currentThread();

		if (attributes == null) attributes = DEFAULT_SEARCH_ATTRIBUTES;
		String indexes = convertAttributesToIndexes (attributes);
		if (indexes == null)
		{
			indexes = convertAttributesToIndexes (DEFAULT_SEARCH_ATTRIBUTES);
		}
		char[] indexIDs = indexes.toCharArray();

		int truncated = getAttribute("t=", attributes);


    			// Sorting puts repeated search terms next to each other, which the do-while below
    			// relies on; the caller's array order changes.
    			sorts.shellSort (terms);

		int i, j, k;
	  pearsTerm pTerm, pTerms[];
		String tterm;

	  for (j=0; j<indexIDs.length; j++)
	  {
		  for (i=0; i<terms.length; )
			{
				// Checked once per term so a long search can be cancelled; interrupted() also
				// clears the thread's interrupt flag.
				if (thread.interrupted())
				{
					throw new Diagnostic1();
				}
				// Only an explicit t=100 reaches the plain lookup; an absent t= gives -1 and takes
				// the truncated path with -1.
				if (truncated != 100)	// truncation attribute given
				{
					if (truncated == 2 || truncated == 3)  // if left truncated or left & right truncated
					{
						if (leftHandTruncationIndex == null)
							throw new Diagnostic1(120,Integer.toString(truncated));  // left-hand or left- and right-hand truncation not supported
						// The table is indexed by the index id character; a zero entry means that
						// index refuses left truncation.
						if (leftHandTruncationIndex[indexIDs[j]] == 0)  // left truncation not supported for this index
							throw new Diagnostic1(123,attributes);	// indicate this index as the one that caused problem
					}
					pTerms = pearsTerm.findTruncated (terms[i], indexIDs[j], truncated, leftHandTruncationIndex, files, this);
					// A null from a truncated lookup adds nothing for that search term.
					for (k=0; pTerms != null && k<pTerms.length; k++)
					{
						termsfound.addElement(pTerms[k]);
					}
					i++;
				}
				else // if not truncating
				{
					// Synonym substitution applies only on the untruncated path.
					tterm = synFilter.findSubstituteTerms(terms[i], indexIDs[j]);
					pTerm = pearsTerm.find (tterm, indexIDs[j], files, this);
					if (pTerm != null && pTerm.matched())
					{
						// add the term once for every repeat of the same search term
						do {
							termsfound.addElement(pTerm);
							i++;
						} while (i < terms.length && terms[i].equals(terms[i-1]));
					}
					else
					{
						i++;
					}
				}    // end if truncating
		  }  // end loop through search terms
		}

		if (termsfound.size() == 0)  // all search terms unfound in this index
		{
			return null;
		}
		else
		{
			termsfound = synFilter.findAdditionalTerms (termsfound);
		}

		pearsTerm[] pTerms2 = new pearsTerm[termsfound.size()];
		termsfound.copyInto (pTerms2);
		return pTerms2;
	}


	static pearsTerm[] dummyAllTerms=null;

	/** Finds the terms matching a search term under the given attributes.
	  * Multi-word structures are searched word by word.
		* @return pearsTerm[] as an Object, or null if nothing was found
	**/
	public Object findTerm(String term, String attributes, Object userObject)
	throws IOException, Diagnostic1
	{
		Vector termsfound = new Vector(100);
    		pearsTerm pTerm, pTerms[], pTerms2[];
			StringTokenizer st=null;

		if (attributes == null) attributes = DEFAULT_SEARCH_ATTRIBUTES;
		
		int structure = getAttribute("s=",attributes);
		// Each whitespace-separated word is searched alone with "s=2;" prepended; getAttribute
		// takes the first match, so s=2 wins and the recursion stops there.
		if (structure == 6 || structure == 7 || structure == 8) // search each word on its own
		{
			st = new StringTokenizer(term);
		}
		else
		{
			int truncated = getAttribute("t=",attributes);
			int relation  = getAttribute("r=",attributes);
			// An absent relation counts as EQ, and any other relation turns truncation off.
			if (relation == -1) relation = EQ;
			if (relation != EQ) truncated = 100;

			String indexes = convertAttributesToIndexes (attributes);
			if (indexes == null)
			{
				indexes = convertAttributesToIndexes (DEFAULT_SEARCH_ATTRIBUTES);
			}
	
			char[] indexIDs = indexes.toCharArray();
			pearsTerm tempTerm;
			String tterm;
	
			pTerms = null;
			for (int j=0; j<indexIDs.length; j++)
			{
				// The relation is the same for every index, so each pass takes the same branch;
				// pTerms is reassigned in the WITHIN and truncated branches and stays null in the
				// others.
				if (relation == WITHIN)
				{
					pTerms = pearsTerm.findRange(term, indexIDs[j], files, this);
				}
				else if (relation == GT || relation == GE)
				{
					tterm = synFilter.findSubstituteTerms(term, indexIDs[j]);
					tempTerm = pearsTerm.find (tterm, indexIDs[j], files, this);
					// GT skips the exact match itself; GE starts on it.
					if (relation == GT && tempTerm != null && tempTerm.matched())
					{
						tempTerm = (pearsTerm) tempTerm.nextTerm( attributes);
					}
					// When the search lands between entries, the index term it stopped on is
					// looked up again to get a full entry.
					if (tempTerm != null && !tempTerm.matched())  // an unmatched term is looked up again by its index term
					{
						tempTerm = pearsTerm.find(tempTerm.term, indexIDs[j], files, this);
					}
					// termsfound is shared across indexes, so this cap counts terms from all
					// indexes; once reached, later indexes add nothing here. WITHIN and truncated
					// results are not capped.
					while (tempTerm != null && termsfound.size() < maxTermExpansion)
					{
						tempTerm.exactMatch = true;
						termsfound.addElement(tempTerm);
	
						tempTerm = (pearsTerm) tempTerm.nextTerm(attributes);
					}
				}
				else if (relation == LT || relation == LE)
				{
					tterm = synFilter.findSubstituteTerms(term, indexIDs[j]);
					tempTerm = pearsTerm.findTermOrPrev (tterm, indexIDs[j], files, this);
					// LT skips the exact match; the walk then runs backwards through the index.
					if (relation == LT && tempTerm != null && tempTerm.matched())
					{
						tempTerm = (pearsTerm) tempTerm.prevTerm( attributes);
					}
					if (tempTerm != null && !tempTerm.matched())  // an unmatched term is looked up again by its index term
					{
						tempTerm = pearsTerm.find(tempTerm.term, indexIDs[j], files, this);
					}
					while (tempTerm != null && termsfound.size() < maxTermExpansion)
					{
						tempTerm.exactMatch = true;
						termsfound.addElement(tempTerm);
	
						tempTerm = (pearsTerm) tempTerm.prevTerm(attributes);
					}
				}
				else if (truncated != 100)	// truncation attribute given
				{
					if (truncated == 2 || truncated == 3)  // if left truncated or left & right truncated
					{
						if (leftHandTruncationIndex == null)
							throw new Diagnostic1(120,Integer.toString(truncated));  // left-hand or left- and right-hand truncation not supported
						if (leftHandTruncationIndex[indexIDs[j]] == 0)  // left truncation not supported for this index
							throw new Diagnostic1(123,attributes);	// indicate this index as the one that caused problem
					}
					pTerms = pearsTerm.findTruncated(term, indexIDs[j], truncated, leftHandTruncationIndex, files, this);
			  }
			  else // if not truncating
			  {
					tterm = synFilter.findSubstituteTerms(term, indexIDs[j]);
					pTerm = pearsTerm.find(tterm, indexIDs[j], files, this);
					if (pTerm != null)
					{
						if (pTerm.matched())
						{
							termsfound.addElement(pTerm);
						}
						else
						{
							// an unfound stop word is still returned, with no postings
							Map map = getIndexMap().getMapbyAlternateIndex(pTerm.indexID);
							StopWord list = getStopWords(map);
							if (list.contains(term))
							{
								pTerm.term = term;
								pTerm.postings=0;
								pTerm.exactMatch=true;
								termsfound.addElement(pTerm);
							}				  
						}
					}
			  }
			  for (int i=0; pTerms != null && i<pTerms.length; i++)
			  {
					termsfound.addElement(pTerms[i]);
			  }
		  }
		}
		if (st != null)
		{
			pearsTerm tTerms[];
			pTerms = new pearsTerm[0];

			while (st.hasMoreTokens())
			{
				// Results are concatenated in word order; words with no match add nothing, and no
				// matches at all give null.
				tTerms = (pearsTerm[]) findTerm( st.nextToken(), "s=2;"+attributes, userObject);
				if (tTerms != null)
				{
					pTerms2 = new pearsTerm[pTerms.length+tTerms.length];
					System.arraycopy(pTerms, 0, pTerms2, 0, pTerms.length);
					System.arraycopy(tTerms, 0, pTerms2, pTerms.length,  tTerms.length);
					pTerms = pTerms2;
				}
			}
			if (pTerms.length == 0)
			{
				pTerms = null;
			}
			return pTerms;
		}
		if (termsfound.size() == 0)  // all search terms unfound in this index
		{
			return null;
		}
		// Synonym expansion runs only when something was found.
		termsfound = synFilter.findAdditionalTerms (termsfound);
		pTerms2 = new pearsTerm[termsfound.size()];
		termsfound.copyInto (pTerms2);
		return pTerms2;
	}

  /**
   * Returns the number after the first occurrence of the two-character key, up to the next ';' or
   * the end; e.g. "u=4;t=100" with "t=" gives 100. An absent key gives -1, and non-digits throw
   * NumberFormatException.
   */
  int getAttribute (String attribute, String attributes)
  {
		int k, l;
		int returnVal=-1;
		if ((k=attributes.indexOf(attribute)) != -1)
		{
	    if ((l=attributes.indexOf(';',k)) == -1)
	    {
				l = attributes.length();
	    }
	    returnVal = Integer.parseInt(attributes.substring(k+2, l));
		}
		return returnVal;
   }


	/** @see Domain#getIndexMap **/
	public IndexMap getIndexMap()
	{
		return indexMap;
	}

	/** @see Domain#getLargestRecordNumber **/
   public int getLargestRecordNumber()
	{
		// Index 0 is always the main database file, whose header holds the record ids.
		FileSet fs = (FileSet) files.get(integer0);
		return fs.hedr.getLargestRecordID();
	}
	
   static List dummyPearsListVal=null;
   /** @see Domain#getList
    * @see #findTerm
    * @see pearsList
   **/
   public List getList(Term term)
   throws DbOutOfSyncException, IOException
   {
   	return new pearsList((pearsTerm)term);
   }

  /** @see Domain#getProx
    * @see pearsProx
  **/
 	public Prox getProx (String piece)
 	{
 		if (piece == null) return null;
 		return new pearsProx(dataRoutines, piece);
 	}

	/** @see Domain#getRecord **/
	public BerString getRecord (int recordNumber, String format, Object userData)
	throws IOException
	{
		FileSet fs = (FileSet) files.get(integer0);
		try
		{
			return fs.hedr.ReadBerRecord(recordNumber);
		}
		catch (DbOutOfSyncException e)
		{
			resync();
			fs = (FileSet) files.get(integer0);
				System.out.println("in pears: looking1 again for record "+recordNumber);
			try
			{
				return fs.hedr.ReadBerRecord(recordNumber);
			}
			catch (DbOutOfSyncException e2)
			{
				System.out.println("in pears: still missing1.1");
				return null;
			}
			catch (NoSuchRecordException e2)
			{
				System.out.println("in pears: still missing1.2");
				return null;
			}
		}
		catch (NoSuchRecordException e)
		{
			resync();
			fs = (FileSet) files.get(integer0);
				System.out.println("in pears: looking2 again for record "+recordNumber);
			try
			{
				return fs.hedr.ReadBerRecord(recordNumber);
			}
			catch (DbOutOfSyncException e2)
			{
				System.out.println("in pears: still missing2.1");
				return null;
			}
			catch (NoSuchRecordException e2)
			{
				System.out.println("in pears: still missing2.2");
				return null;
			}
		}
	}

	/** @see Domain#getRestrictor
      * @see #findTerm
      * @see pearsRestrictor
	**/
 	public Restrictor getRestrictor(String term,String attributes,Object userObject)
	throws Diagnostic1
 	{	
		if (attributes == null) attributes = DEFAULT_SEARCH_ATTRIBUTES;
		String indexes = convertAttributesToIndexes (attributes);
		if (indexes == null)
		{
			indexes = convertAttributesToIndexes (DEFAULT_SEARCH_ATTRIBUTES);
		}
		// Only the first index id is consulted; null is returned when it has no data routine or
		// the term does not qualify.
		DataRoutine routine = dataRoutines.getRoutine(0, 1, new Integer(indexes.charAt(0)));
		if (routine != null && routine.isTerm(term))
   		{
   	  return new pearsRestrictor(routine, term);
   	}
   	else return null;
 	}
 	
	/** @see Domain#getRestrictorSummary **/
 	public RestrictorSummary getRestrictorSummary()
 	{
 		return new pearsRestrictorSummary(this);
 	}
 	
 	public RichProperties getRichProperties()
 	{
 		return mergedProperties;
 	}

	/** Retrieves statistical data from the files underlying each index, one line per file.
   **/
	public String getStats ()
    {
    	StringBuffer stats = new StringBuffer();
    	Enumeration enumer = files.elements();
    	while (enumer.hasMoreElements())
    	{
    		FileSet fs = (FileSet) enumer.nextElement();
    		stats.append(fs.hedr.toString()).append('\n');
    		stats.append(fs.post.toString()).append('\n');
    		stats.append(fs.ff.toString()).append('\n');
    		stats.append(fs.indx.toString()).append('\n');
    		stats.append(fs.fsf.toString()).append('\n');
    	}
		return stats.toString();
    }

  /** returns stopwords for specified IndexMap **/
	StopWord getStopWords (Map map)
  {
  	StopWord list=null;
  	boolean needsPut=false;
  	if (map != null)
  	{
  		// Only non-null maps are cached, and the fallback default list is cached too, so a map's
  		// own list is asked for once; mapToStopWords exists only after open.
  		list =(StopWord)mapToStopWords.get(map);		// see if the list was already looked up for this map
    		if (list == null) needsPut = true;
    }
  	if (list == null && map != null)				// see if this map constructs its own StopWord list
  	{
			list = map.stopwords();
  	}
  	if (list == null)											// use default StopWord list
  	{
  		list = indexMap.getStopWords();
  	}

  	if (needsPut)	mapToStopWords.put(map,list);
			return list;
		}

	/** Return the stop words list for a particular use attribute.
	  * @see DBDesc
	**/
	public StopWord getStopWords(String attributes)
	{
		Map map = null;
		if (attributes!=null)
		{
			try
			{
				String indexes = convertAttributesToIndexes(attributes);
				// Several index ids or a failed conversion leave map null, which selects the
				// default list.
				if (indexes != null  && indexes.length() == 1)
				{
					map = indexMap.getMapbyAlternateIndex(indexes.charAt(0));
				}
			}
			catch (Diagnostic1 d) {	map = null;	}
		}
			return getStopWords(map);
	}

  /** Dumps the stack and always returns false.
    * @see #setUpdateMode
    * @see Domain#getUpdateMode
	**/	
	public boolean getUpdateMode ()
	{
		Thread.dumpStack();
		return false;
	}
	
	/** Pears databases are reported as having no truncated records.
	 **/
    public boolean hasTruncatedRecords()
    {
    	return false;
    }
    
    /** Return true if the main database file is open and OK */
    public boolean OK()
    {
    	FileSet fs = (FileSet) files.get(integer0);
    	if (fs != null && fs.fsf != null) return fs.fsf.OK();
    	return false;
    }

  /** Accepts input Ini file and name of section containing configuration parameters.
  	Following configuration parameters are recognized:
  <DL>
  	<DT>dbname
  	<DD> Name of database.
  	<DT>pdbFile <DD>Name of Pears database file
  	<DT>NumBuffers <DD>Cache size for the database file
  	<DT>IndexFile1, IndexFile2, ... <DD>Sections with FileName, IndexID and NumBuffers of further index files
  	<DT>TermExpansionMax <DD>Maximum number of terms returned for a range search
  </DL><P>
	    Opens a pears database. A "synonyms" section, if present, turns on synonym filtering.
  <P>
	 @param inifile contains startup parameters like name of file to be opened
	 @param section section in ini file that contains our parameters
	 @exception Exception if can't open, etc.; see open
	 @return true if DB opened OK;
	 @see #findTerm
	 @see #getIndexMap
	 @see #getRecord
	 @see #close
	**/
	public boolean open(IniFile inifile, String section)
	throws Exception
	{
		int cacheSize;
		String sectionName, fileName;
		
		dbname = inifile.getValue(section, "dbname");
		if (Log.out != null) Log.out.println("Newton.db.pears", "Dbname      : '"+dbname+"'");
		filename = inifile.getValue(section, "pdbFile");
		cacheSize = inifile.getIntValue(section, "NumBuffers", 0);
		// The main file must be registered under index 0; later lookups and the description record
		// depend on it.
		openFileSet (0, filename, cacheSize);
			
		// open further index files named by IndexFile1, IndexFile2, ...
		int i = 1;
		// Sections are numbered from 1 and read until the first gap, e.g. IndexFile1 and
		// IndexFile3 open only the first.
		while ((sectionName = inifile.getValue(section, "IndexFile"+i, null)) != null)
		{
			fileName = inifile.getValue(sectionName, "FileName", null);
			int indexID = inifile.getIntValue(sectionName, "IndexID", -1);
			cacheSize = inifile.getIntValue(sectionName, "NumBuffers", -1);
			openFileSet (indexID, fileName, cacheSize);
			i++;
		}
			
		FileSet fs = (FileSet) files.get(integer0);
		byte [] b = null;
		try
		{
		    // Record 0 of the main header holds the database description.
		    b = fs.hedr.ReadByteRecord(0);  // read DB description record
		}
        catch (IOException e)
        {
            System.out.println("Unable to load DBDesc from Hedr file!");
            e.printStackTrace();
            throw e;
        }
		dbdesc = new DBDesc(b);
		leftHandTruncationIndex = dbdesc.getIndexingRules().leftHandTruncationIndex;
		dataRoutines = new LoadedRules(dbdesc.getDataRules());

		mapToStopWords = new Hashtable (20);	// lookup table used by getStopWords()
			
		// Load synonyms
		IniFileSection synSection = inifile.getSection("synonyms");
		if (synSection==null)
		{
			synFilter = new nosyns();
		}
		else
		{
			synFilter = new synonyms();
		}
		// Called even for nosyns, whose init ignores it.
		synFilter.init(inifile, "synonyms");

		// merge properties from the database file, then from the ini file
			
        	BerProperties props = fs.fsf.getProperties();
        Enumeration e = props.getSections();
        while (e.hasMoreElements())
        {
			String sect = (String)e.nextElement();
			Enumeration keys = props.getSectionKeys(sect);
			while (keys.hasMoreElements())
			{
				String key=(String)keys.nextElement();
				mergedProperties.put(sect,key,props.getValue(sect,key));
			}
        }

		// Ini entries are put after the database file's, for the same section and key.
		e = inifile.getSections();
		while (e.hasMoreElements())
		{
			String sect = (String)e.nextElement();
			Enumeration keys = inifile.getSectionKeys(sect);
			while (keys.hasMoreElements())
			{
				String key=(String)keys.nextElement();
				mergedProperties.put(sect,key,inifile.getValue(sect,key));
			}
		}

			// Defaults to 50 terms.
			maxTermExpansion = inifile.getIntValue(section, "TermExpansionMax", 50);
			
			if (Log.out != null)
			{
				Log.out.println("IndexMap    : \n"+indexMap);
				Log.out.println("maxTermExpansion="+maxTermExpansion);
				Log.out.println("exit pears.open: "+OK());
			}
			
			return OK();
	}

   private void openFileSet (int indexID, String filename, int cacheSize)
   throws IOException
   {
    	FileSet    fs;
   	FragmentFile ff = null;
   	FreespaceFile fsf = null;
   	HedrFile   hedr = null;
   	IndxFile   indx = null;
   	PostFile   post = null;

   	    // A file named for several indexes shares one FileSet, whose indexID stays that of its
   	    // first registration; getStats and resync then visit it once per index.
   	    fs = (FileSet) fileNames.get(filename);
       		if (fs == null)
       		{
       			fsf = new FreespaceFile(filename);
	        if (!fsf.OK()) throw new IOException("Unable to open file "+filename);
	        ff = new FragmentFile(fsf, cacheSize);
	        hedr = new HedrFile(ff);
	        post = new PostFile(ff);
	        indx = new IndxFile(fsf, null, cacheSize);
	        fs = new FileSet(indexID, fsf, ff, hedr, post, indx);
	        fileNames.put(filename, fs);
		    }
   	    files.put(new Integer(indexID), fs);
   }

  /** Resynchronizes all open files **/
  public void resync()
  throws IOException
  {
		Enumeration enumer = files.elements();
		while (enumer.hasMoreElements())
		{
			FileSet fs = (FileSet) enumer.nextElement();
			// Lower layers first: ff is built on fsf, hedr and post on ff, indx on fsf.
			fs.fsf.resync();
			fs.ff.resync();
			fs.hedr.resync();
			fs.post.resync();
			fs.indx.resync();
		}
	}

	/** Ignores the mode and resynchronizes the files
	    @see #getUpdateMode
	    @see Domain#setUpdateMode
	**/	
	public void setUpdateMode (boolean mode)
	{
		try							{	resync();	 }
		catch (IOException e){	e.printStackTrace();	}
	}

	/** Return detail describing pears database
	   @return debugging information describing a pears database
	**/
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("Dbname           : '"+dbname+"'\n");
		s.append(".pdb File        : '"+filename+"'\n");
		s.append("IndexMap         : \n"+indexMap+"\n");
		s.append("TermExpanionMax  : "+maxTermExpansion+"\n");
		return s.toString();
	}
}
