/*
 * Holds a set of indexing rules as a tree of DataDir nodes under one root. The root has four
 * subtrees keyed 0 to 3: numeric tag paths that lead to index specs, index specs with no tag path,
 * stopwords for each index, and left-hand truncation settings. The tree is built either by parsing
 * a BER record or from ini sections that give Index, TagPath, Routine, Parameters, Stopword and
 * LeftHandTruncation keys. Either constructor then derives the Stopwords hashtable and the
 * leftHandTruncationIndex array. Save encodes the tree back to bytes, toString prints it as
 * key=value lines, and LoadRoutine creates routine objects by class name.
 */
package ORG.fenrotra.pears.util;

import ORG.fenrotra.ber.BerHashtable;
import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.util.IniFileSection;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IndexingRules
{
    static final boolean MakeMain = false;


    /**
     * Field IDs for index-spec and pattern nodes, which are always added with ASN.1 class 3;
     * FindChild looks up tag nodes by class 2 as well as by ID, so the two kinds are kept apart.
     */
    public static final int INDEX_SPEC = 10000;
    public static final int PATTERN = 10001;

    /**
     * Field IDs of the four children of AllTrees; the byte-array constructor picks out its
     * subtrees by these IDs.
     */
    private static final int TAGPATHTREE		= 0;
    private static final int NONTAGPATHTREE		= 1;
    private static final int STOPWORDTREE		= 2;
    private static final int LEFTHANDTRUNCATION	= 3;

    /**
     * Field IDs of the children of an INDEX_SPEC node; INDEX (0) is also the ID of the entry that
     * stores the largest index ID in the LeftHandTruncation subtree.
     */
    private static final int INDEX 	= 0;
    private static final int ROUTINE	= 1;
    private static final int ARGS	= 2;
    private static final int PATTERNSTR	= 3;
    private static final int PARAMETERS	= 4;

    /**
     * Field ID of each stopword string under a per-index node in StopwordTree.
     */
    private static final int STOPWORD	= 1;


    /**
     * Root of the whole rules tree; the four subtree fields point at its children, so Save encodes
     * all of them through this node.
     */
    public DataDir	AllTrees 		 	= null;
    public DataDir	LeftHandTruncation 	= null;
    public DataDir	NonTagPathTree 		= null;
    public DataDir	StopwordTree 		= null;
    public DataDir	tagpathTree 		= null;

    /**
     * Maps an Integer index number to a Hashtable whose keys and values are Pointers over that
     * index's stopwords; filled by MakeStopwords.
     */
    public Hashtable		Stopwords 				= null;

    /**
     * Indexed by index number and holding that index's LeftHandTruncation value, or 0 where none
     * is set.
     */
    public int[]	leftHandTruncationIndex = null;

    /**
     * Only the ini-file constructor clears this, when a section has no Routine or its routine
     * class cannot be loaded or instantiated.
     */
    boolean 		isOK 					= true; 	// Assume we're OK

    /**
     * Pads numbers to seven digits for printing, so 42 prints as 0000042.
     */
    DecimalFormat 	df 			= new DecimalFormat();
	int 			largestIndexID 	= -1;


	/**
	 * Parses a BER-encoded rules record; any of the four subtrees it does not contain stays null.
	 * toString and isAnIndex read tagpathTree, so the record must contain a TAGPATHTREE child.
	 */
	public IndexingRules(byte[] rule_rec)
	{
		df.applyLocalizedPattern("0000000");
		// Parse the indexing rules file
		AllTrees = new DataDir(new BerString(rule_rec));
		// Children with any other field ID are ignored; if two children share an ID, the later one
		// wins.
		for (DataDir entry = AllTrees.child(); entry != null; entry = entry.next())
			if (entry.fldid() == TAGPATHTREE)
				tagpathTree = entry;
			else
			if (entry.fldid() == NONTAGPATHTREE)
				NonTagPathTree = entry;
			else
			if (entry.fldid() == STOPWORDTREE)
				StopwordTree = entry;
			else
			if (entry.fldid() == LEFTHANDTRUNCATION)
				LeftHandTruncation = entry;
		// Both derived structures are built only after the subtree fields are set, because they
		// read StopwordTree and LeftHandTruncation.
		MakeStopwords();
		MakeLeftHandTruncationIndexArray();
	} // of IndexingRules(byte[] rule_rec)

	public IndexingRules(IniFile iniFile)
	{
		df.applyLocalizedPattern("0000000");
		// All four subtrees are always created here, so these fields are never null after this
		// constructor; Save drops the empty ones before encoding.
		AllTrees=new DataDir(0 /* fld id */, 2);
		tagpathTree=AllTrees.add(TAGPATHTREE, 2);
		NonTagPathTree=AllTrees.add(NONTAGPATHTREE, 2);
		StopwordTree=AllTrees.add(STOPWORDTREE, 2);
		LeftHandTruncation=AllTrees.add(LEFTHANDTRUNCATION, 2);
	
	    for (Enumeration sectionNames=iniFile.getSections(); sectionNames.hasMoreElements();)
	    {
		    String sectionName=(String)sectionNames.nextElement();
		    IniFileSection section=iniFile.getSection(sectionName);

			// Sections with no Index key are skipped and are not counted in largestIndexID.
			int indexNumber=section.getIntValue("Index", -1);
			if (indexNumber == -1)
				continue;

			// The ID is counted before the tag path and routine checks, so a section that is
			// skipped below still raises largestIndexID.
			if (indexNumber > largestIndexID)
				largestIndexID = indexNumber;

			String tagPath = section.getValue("TagPath");
			if (tagPath == null)
				tagPath = section.getValue("TagPath1");
			// A section with no TagPath or TagPath1 is dropped without clearing isOK, unlike a
			// section with a missing routine.
			if (tagPath == null)
				continue; // Ignore indexes with no tagpath
			String routineName;
			if ((routineName = section.getValue("Routine")) == null)
			{
				System.out.println("No Routine specified in indexing rule [" + sectionName + "]");
				isOK = false; // Indicate that the rules are corrupt
				continue;
			}

			String parameters = section.getValue("Parameters");

			String stopword = section.getValue("Stopword");
			if (stopword == null)
				stopword = section.getValue("Stopword1");
			// Stopwords are read as Stopword (or Stopword1), then Stopword2, Stopword3 and so on
			// until the first missing key; with Stopword1, Stopword2 and Stopword4, Stopword4 is
			// never read. They are stored before the routine class is checked, so they stay even
			// if the rule is then rejected.
			if (stopword != null) // more may follow as Stopword2, Stopword3, ...
			{
				AddStopword(indexNumber, stopword, StopwordTree);
				for (int i = 2;; i++)
					if ((stopword = section.getValue("Stopword" + i)) == null)
						break;
					else
						AddStopword(indexNumber, stopword, StopwordTree);
			}
			Class routineClass;
			try
			{
				// The class must implement IndexRoutine and have a public no-argument constructor;
				// any exception from newInstance or from the cast below rejects the rule.
				routineClass = Class.forName(routineName);
			}
			catch (ClassNotFoundException e)
			{
				System.out.println("Indexing class not found: " + e);
				isOK = false; // Indicate that the rules are corrupt
				continue;
			}
			IndexRoutine	indexRoutine;
			try
			{
				indexRoutine = (IndexRoutine)routineClass.newInstance();
			}
			catch (Exception e)
			{
				System.out.println("Unable to load Indexing class: " + e);
				isOK = false; // Indicate that the rules are corrupt
				continue;
			}
			// The routine reads its own settings from the section; the hashtable it returns is
			// stored under PARAMETERS and is later compared by SameParameters.
			Hashtable   parameterHash  = indexRoutine.getParameters(iniFile, section); 
			
			// The truncation value counts toward largestIndexID as well as the index number, since
			// MakeLeftHandTruncationIndexArray sizes its array from that maximum.
			int leftTruncation = section.getIntValue("LeftHandTruncation", -1);
			if (leftTruncation != -1)
			{
				LeftHandTruncation.add(indexNumber, 2, leftTruncation);
				if (leftTruncation > largestIndexID)
					largestIndexID = leftTruncation;
			}
			//
			// Process the first tagpath value (or 'none')
			//
			if (tagPath.equalsIgnoreCase("none"))
				AddRule(indexNumber, routineName, parameters, parameterHash, NonTagPathTree);
			else
				AddRule(indexNumber, routineName, parameters, parameterHash, new StringTokenizer(tagPath, "/"), tagpathTree, null /* patternStr */);

			// Process remaining tagpath values
			for (int i = 2;; i++)
			{
				if ((tagPath = section.getValue("TagPath" + i)) == null)
					break;
				if (tagPath.equalsIgnoreCase("none"))
					AddRule(indexNumber, routineName, parameters, parameterHash, NonTagPathTree);
				else
					AddRule(indexNumber, routineName, parameters, parameterHash, new StringTokenizer(tagPath, "/"), tagpathTree, null /* patternStr */);
			}
		}
		// Runs after every section has been read, so specs from different sections that reach the
		// same node can be merged.
		OptimizeTagPathTree(tagpathTree);

		MakeStopwords();
		// Stores the maximum under field INDEX so that MakeLeftHandTruncationIndexArray, which
		// also serves rules parsed from bytes, can size its array.
		LeftHandTruncation.add(0, 2, largestIndexID);
		MakeLeftHandTruncationIndexArray();
	} // of IndexingRules(IniFile iniFile)

	public void addQuickIndexData()
	{
		addQuickIndexData(tagpathTree);
	}
	/**
	 * Walks the tree recursively. The children of each node share one QuickIndexData, sized by
	 * that node's child count. Class-3 INDEX_SPEC children are registered as index specs and all
	 * other children by field ID, and the walk then recurses into every child, index specs
	 * included.
	 */
	public void addQuickIndexData(DataDir dataDir)
	{
		QuickIndexData qid = new QuickIndexData(dataDir.count());
		for (DataDir indexRule = dataDir.child(); indexRule != null; indexRule = indexRule.next())
		{
			indexRule.obj = qid;
			if (indexRule.asn1class() == 3 && indexRule.fldid() == INDEX_SPEC)
				qid.addIndexSpec(indexRule);
			else
				qid.addFld(indexRule.fldid(), indexRule);
			addQuickIndexData(indexRule);
		} // for ()
	} // of addQuickIndexData(DataDir dataDir)

/*
 * for each rule
 *	tagpath
 * each tagpath element is a node
 * 	nodes are combined
 */
	void AddRule(int indexNumber, String routineName,
		String parameters, Hashtable parameterHash,
		StringTokenizer tagpath, DataDir treeNode, String patternStr)
	{
		DataDir indexSpec = null;
		// Each recursive call consumes one path token. For "245/10", the calls find or create node
		// 245 and then node 10 beneath it, and when no tokens remain the final call writes the
		// spec under node 10. StringTokenizer skips empty tokens, so "245//10" gives the same
		// result.
		if (tagpath.hasMoreTokens())
		{
			DataDir nextNode;
			String tag = tagpath.nextToken();
			if (isDigitString(tag))
			{
				int fieldID = Integer.parseInt(tag);
				// An existing class-2 child with the same ID is reused; otherwise the new node
				// keeps the siblings in ascending order. With children 100 and 300, a new 245 goes
				// in before 300.
				if ((nextNode = FindChild(treeNode, fieldID, 2)) == null)
				{
				  // insert in ascending order
				  DataDir next = null;
				  for (DataDir sibling = treeNode.child(); sibling != null; sibling = sibling.next())
					if (sibling.fldid() > fieldID)
					{
						next = sibling;
						break;
					}
					if (next == null)
						nextNode = treeNode.add(fieldID, 2);
					else
					{
						nextNode = new DataDir(fieldID, 2);
						next.insertBefore(nextNode);
					}
				}
			}
			else // non-numeric tag: the rest of the path becomes a pattern
			{
				// The first non-numeric token and all tokens after it are joined into one pattern,
				// so "245/a/b" gives node 245, then a new PATTERN node with pattern "a/b". A new
				// PATTERN node is added on every call, never reused, and the next call finds no
				// tokens left and writes the spec.
				patternStr = tag;
				while (tagpath.hasMoreTokens())
					patternStr += "/" + tagpath.nextToken();
				nextNode = treeNode.add(PATTERN, 3);
			}
			AddRule(indexNumber, routineName, parameters, parameterHash, tagpath, nextNode, patternStr);
			return;
		}
		// The spec children are written in the order INDEX, ROUTINE, ARGS, PARAMETERS and then an
		// optional PATTERNSTR; isAnIndex and OptimizeTagPathTree read the index number as the
		// spec's first child.
		indexSpec = treeNode.add(INDEX_SPEC, 3);
		indexSpec.add(INDEX, 2, indexNumber);
		indexSpec.add(ROUTINE, 2, routineName);
		if (parameters == null)
			indexSpec.add(ARGS, 2, "");
		else
			indexSpec.add(ARGS, 2, parameters);

		if (parameterHash == null)
			indexSpec.add(PARAMETERS, 2, "");
		else
		{
			// The parameter table is re-encoded as a DataDir nested under PARAMETERS, so
			// isSameTree can compare two rules' parameters node by node.
			BerHashtable   hash = new BerHashtable(parameterHash);
			DataDir   parameters2 = indexSpec.add(PARAMETERS, 2);
			parameters2.add(hash.getDataDir());
		}

		if (patternStr != null)
			indexSpec.add(PATTERNSTR, 2, patternStr);
	}

	/**
	 * Builds the same spec as the path-based overload, with no PATTERNSTR, directly under the
	 * given node; the constructor uses it for "none" paths.
	 */
	void AddRule(int indexNumber, String routineName,
		String parameters, Hashtable parameterHash, DataDir treeNode)
	{
		DataDir indexSpec = treeNode.add(INDEX_SPEC, 3);
		indexSpec.add(INDEX, 2, indexNumber);
		indexSpec.add(ROUTINE, 2, routineName);
		if (parameters == null)
			indexSpec.add(ARGS, 2, "");
		else
			indexSpec.add(ARGS, 2, parameters);

		if (parameterHash == null)
			indexSpec.add(PARAMETERS, 2, "");
		else
		{
			BerHashtable   hash = new BerHashtable(parameterHash);
			DataDir   parameters2 = indexSpec.add(PARAMETERS, 2);
			parameters2.add(hash.getDataDir());
		}
	}

	/**
	 * Keeps one child per index number, created on that index's first stopword, and appends each
	 * later stopword to it as a UTF string.
	 */
	void AddStopword(int indexNumber, String stopword, DataDir treeNode)
	{
		DataDir stopwordNode;
		for (DataDir sibling = treeNode.child(); sibling != null; sibling = sibling.next())
			if (sibling.fldid() == indexNumber)
			{
				sibling.addUTF(STOPWORD, 2, stopword);
				return;
			}
		stopwordNode = treeNode.add(indexNumber, 2);
		stopwordNode.addUTF(STOPWORD, 2, stopword);
	}

	/**
	 * While scanning, prints each second-level node whose child count is larger than that of every
	 * node printed before it, a running maximum. It then prints the top-level IDs in ascending
	 * order, each followed by its children's IDs and child counts.
	 */
	void dumpTagPathTree(DataDir tagPathTree)
	{
		Hashtable tagHash = new Hashtable();
		int[] topLevelFields = new int[tagPathTree.count()];

		int i = 0;
	    int subFldCount = 0;
		for (DataDir sib = tagPathTree.child(); sib != null; sib = sib.next())
		{
			tagHash.put(new Integer(topLevelFields[i] = sib.fldid()), sib);
			for (DataDir sub = sib.child(); sub != null; sub = sub.next())
				if (sub.count() > subFldCount)
				{
					System.out.println(sib.fldid() + "/" + sub.fldid() + "(" + sub.count() + "), ");
					subFldCount = sub.count();
				}
			i++;
		}
		Arrays.sort(topLevelFields);
		for (i = 0; i < topLevelFields.length; i++)
		{
			int topLevelField = topLevelFields[i];
			System.out.print(topLevelField + "/");
			DataDir sub = ((DataDir)tagHash.get(new Integer(topLevelField))).child();
			for (;sub != null; sub = sub.next())
				System.out.print(sub.fldid() + "(" + sub.count() + "), ");
			System.out.println();
		}
	}

	/**
	 * Returns the first child that matches both the ID and the class, or null if none does.
	 */
	DataDir FindChild(DataDir parent, int fieldID, int asn1class)
	{
		DataDir ret = parent.child();
		for (; ret != null; ret = ret.next())
			if (ret.fldid() == fieldID && ret.asn1class() == asn1class)
				break;
		return ret;
	}

	public final boolean OK() { return isOK; } // rules ok?

/**
 * Makes two passes, one to count INDEX children and one to fill the array, so the result is in
 * child order and is empty when there are none. A merged spec yields every index number it holds.
 */
static  public int[] getIndexes(DataDir contrl01)
{
	int numberOfIndexes = 0;
	for (DataDir index = contrl01.child(); index != null; index = index.next())
		if (index.fldid() == INDEX)
			numberOfIndexes++;
	int[] indexes = new int[numberOfIndexes];
	numberOfIndexes = 0;
	for (DataDir index = contrl01.child(); index != null; index = index.next())
		if (index.fldid() == INDEX)
			indexes[numberOfIndexes++] = (int)index.getLong();
	return indexes;
} // of getIndexes(DataDir contrl01)

public int getLargestIndexID(){ return largestIndexID; }

/**
 * The node must have a ROUTINE child, because the scan does not stop at the end of the children.
 */
static String getMethodName(DataDir rules)
{
	for (rules = rules.child(); rules.fldid() != ROUTINE ; rules = rules.next());
	return	rules.getString();
} // of getMethodName(DataDir rules)

/**
 * The node must have a PATTERNSTR child, because the scan does not stop at the end of the
 * children.
 */
static String getPattern(DataDir rules)
{
	for (rules = rules.child(); rules.fldid() != PATTERNSTR ; rules = rules.next());
	return	rules.getString();
} // of getPattern(DataDir rules)

/**
 * Searches only the tag-path tree; specs in NonTagPathTree are not checked.
 */
public boolean isAnIndex(int indexID)
{
	return isAnIndex(indexID, tagpathTree.child());
}
private boolean isAnIndex(int indexID, DataDir tpTree)
{
//
// Predicate that uses a recursive search of the rules 
//	    to determine whether a given index ID exists.
//
//	---- parameters ----
//
//	    indexID: -- the indexID  of the index to be located
//	    tpTree: -- the rules tree in which to look
//
//	---- algorithm ----
//
//	    for  each sub-tree at this level of the rules tree do
//	      if  (this sub-tree is an index with rule number indexID) then
//	        done
//	      endif
//	      if  (this sub-tree has children) then
//	        if  (this.isAnIndex(rule_number, my.child)) then
//	          done
//	        endif
//	      endif
//
//	    return false
//

	for (; tpTree != null; tpTree = tpTree.next())
	{
		// Only the spec's first child, the INDEX entry written first by AddRule, is compared.
		if (tpTree.fldid() == INDEX_SPEC && tpTree.child().getLong() == indexID)
			return true;
		if (tpTree.child() != null && isAnIndex(indexID, tpTree.child()))
			return true;
	}
	return false;
} // isAnIndex(int indexID, DataDir tagpathTree)

/**
 * Returns true for an empty string; tokens from StringTokenizer are never empty.
 */
boolean isDigitString(String name)
{
	for (int i = 0; i < name.length(); i++)
		if (!Character.isDigit(name.charAt(i)))
			return false;
	return true;
} // isDigitString(String name)

/*
 * data directories are equivalent
 */
boolean isSameTree(DataDir node1, DataDir node2)
{
	// A null on either side counts as unequal, so two rules that both lack PARAMETERS do not
	// match.
	if (node1 == null || node2 == null)
		return false;
	if (node1.fldid() != node2.fldid())
		return false;
	if (node1.asn1class() != node2.asn1class())
		return false;
	if (node1.form() != node2.form())
		return false;
	// For form 1, the children are compared pairwise in order, and an extra child on either side
	// makes the trees unequal.
	if (node1.form() == 1)
	{
		node1 = node1.child();
		node2 = node2.child();
		while (node1 != null)
			if (isSameTree(node1, node2))
			{
				node1 = node1.next();
				node2 = node2.next();
			}
			else
				return false;
		if (node2 != null)
			return false;
	}
	else
	{ // PRIMITIVE form
		// For primitive form, the data must match byte for byte; both-null data counts as equal.
		byte[] data1 = node1.data();
		byte[] data2 = node2.data();
		if (data1 != null && data2 != null)
		{
			if (data1.length != data2.length)
				return false;
			for (int i = 0; i < data1.length; i++)
				if (data1[i] != data2[i])
					return false;
		}
		else
		if (data1 != null && data2 == null
			||
			data1 == null && data2 != null)
			return false;
	} // PRIMITIVE form
	return true;
}
// of isSameTree(DataDir node1, DataDir node2)

private static Hashtable classHash = new Hashtable();
/**
 * The argument must be a spec's INDEX element, since the class name is read from the next sibling,
 * the ROUTINE element. Class objects are cached across calls by a check-then-lock lookup, but each
 * call creates a fresh instance, and any failure returns null. Init runs before routineName is
 * set.
 */
static public IndexRoutine LoadRoutine(DataDir indexRuleArgs, LoadedRules loadRules,
	int[] indexes, Hashtable catTableHash)
{
	String 	className = indexRuleArgs.next().getString(); // '.' separated class name

	Class	indexClass;
	try
	{
		// If the class was used before, we preserve the Class instance by hashing it.
		if ((indexClass = (Class)classHash.get(className)) == null)
			synchronized(classHash)
			{ // check again, in case another thread got there before us
				if ((indexClass = (Class)classHash.get(className)) == null)
				{ // first time for this class, so load and hash it
					indexClass = Class.forName(className);
					classHash.put(className, indexClass);
				}
			} // synchronized(classHash)
	}
	catch (ClassNotFoundException e)
	{
		System.out.println("Indexing class not found: " + e);
		return null;
	}

	IndexRoutine    creator;

	try
	{
		creator = (IndexRoutine)indexClass.newInstance();
	}
	catch (Exception e)
	{
		System.out.println("Unable to load Indexing class: " + e);
		return null;
	}

	creator.Init(indexRuleArgs, loadRules, indexes, catTableHash);
	creator.routineName = className;
	return creator;
} // of LoadRoutine(DataDir indexRuleArgs, LoadedRules loadRules, int[] indexes, Hashtable catTableHash)

/*
 * This is very wasteful of space since we have to leave room for all possible
 * lefthand_length values up to the maximum indexID.
 */
void MakeLeftHandTruncationIndexArray()
{
    // The subtree is null only when a parsed record lacks it.
    if (LeftHandTruncation == null)
    	return;
	// The size comes from the INDEX entry, and the last one wins. A parsed record with no INDEX
	// entry leaves the value at -1, which gives an empty array. A maximum of 12 gives slots 0 to
	// 12.
	for (DataDir index = LeftHandTruncation.child(); index != null; index = index.next())
		if (index.fldid() == INDEX)
			largestIndexID = index.getInt();
	leftHandTruncationIndex = new int[largestIndexID+1];
	for (DataDir index = LeftHandTruncation.child(); index != null; index = index.next())
	{
		int indexNumber = index.fldid();
		if (indexNumber == INDEX)
			continue;
		// Each non-INDEX child's field ID is the index number, and its value is that index's
		// truncation setting.
		leftHandTruncationIndex[indexNumber] = index.getInt();
	}
} // of MakeLeftHandTruncationIndexArray()

/*
 * Builds one stopword hashtable per index ID.
 */
void MakeStopwords()
{
	// One inner table is built per index node, and each stopword is wrapped in a Pointer that
	// serves as both key and value.
	if (StopwordTree == null)
		return;
	Stopwords = new Hashtable();
	for (DataDir index = StopwordTree.child(); index != null; index = index.next())
	{
		int indexNumber = index.fldid();
		Hashtable stopwordHash = new Hashtable();
		for (DataDir stopword = index.child(); stopword != null; stopword = stopword.next())
		{ 
			Pointer pointer = new Pointer(stopword.getUTFString());
			stopwordHash.put(pointer, pointer);
		}
		Stopwords.put(new Integer(indexNumber), stopwordHash);
	} // for
} // of MakeStopwords()

/**
 * A node counts as a spec holder only when its first child is an INDEX_SPEC; otherwise the method
 * recurses into it. For example, sections with Index=3 and Index=7, both on TagPath 245 with the
 * same routine and parameters, end up as one spec under 245 that carries INDEX 3 and INDEX 7, and
 * getIndexes reads both back.
 */
void OptimizeTagPathTree(DataDir tagPathTree)
{
//
// Where a node holds index specs, merges specs with the same routine
// and the same parameters into one (adding the other's index number),
// otherwise descends into the node.
//
    for (DataDir node = tagPathTree.child(); node != null; node = node.next())
    {
        if (node.child() != null && node.child().fldid() == INDEX_SPEC)
        {
            for (DataDir node1 = node.child(); node1 != null; node1 = node1.next())
            {
                for (DataDir node2 = node1.next(); node2 != null; node2 = node2.next())
                {
                    if (node1.fldid() == INDEX_SPEC && node2.fldid() == INDEX_SPEC
                        && getMethodName(node1).equals(getMethodName(node2)) && SameParameters(node1, node2))
                    {
                        // The surviving spec gets another INDEX entry holding the other spec's
                        // index number, its first child, and the other spec is then removed from
                        // the tree.
                        node1.add(INDEX, 2, node2.child().getLong());
                        // Remove the second INDEX_SPEC
                        node2.delete();
                    }
                } // for
            } // for
        }
        else
            OptimizeTagPathTree(node);
    } // for
} // of OptimizeTagPathTree(DataDir tagPathTree)

	/**
	 * Walks a run of siblings. Class-3 PATTERN and INDEX_SPEC nodes are printed, and any other
	 * node is recursed into with "/id" added to the path, so a top call with "" gives lines such
	 * as "index=0000003,TagPath*=/245". With a null path, used for NonTagPathTree, there is no
	 * recursion and no TagPath line for plain specs.
	 */
	void printRule(StringBuffer out, DataDir aRuleTree, String pathList)
	{
		String indexPrefix = null;
		for (; aRuleTree != null; aRuleTree = aRuleTree.next())
			if (aRuleTree.asn1class() == 3
				&&
				(aRuleTree.fldid() == PATTERN || aRuleTree.fldid() == INDEX_SPEC))
			{
				// For a PATTERN node this loops over its child specs; for an INDEX_SPEC node it
				// makes a single pass over the node itself.
				for (DataDir indexSpec = aRuleTree.fldid() == PATTERN ? aRuleTree.child() : aRuleTree; indexSpec != null;
					indexSpec = aRuleTree.fldid() == PATTERN ? indexSpec.next() : null)
				for (DataDir indexSpecElement = indexSpec.child(); indexSpecElement != null; indexSpecElement = indexSpecElement.next())
					switch (indexSpecElement.fldid())
					{
					case INDEX:
						// Each INDEX element replaces the prefix, so the lines after it carry that
						// index number.
						indexPrefix = "index=" + df.format(indexSpecElement.getLong()) + ",";
						if (pathList != null && aRuleTree.fldid() == INDEX_SPEC)
							out.append(indexPrefix).append("TagPath*=").append(pathList).append('\n');
						break;
					case ROUTINE:
						out.append(indexPrefix).append("Routine=").append(indexSpecElement.getString())
							.append('\n');
						break;
					case ARGS:
						if (indexSpecElement.getString().length() > 0)
							out.append(indexPrefix).append("Parameters=").append(indexSpecElement.getString())
								.append('\n');
						break;
					// Pattern specs print their tag path here, the node path plus the stored
					// pattern, instead of in the INDEX case.
					case PATTERNSTR:
						out.append(indexPrefix).append("TagPath*=").append(pathList).append('/').append(indexSpecElement.getString())
							.append('\n');
						break;
					default:
					     // other values are ignored
					     break;
					}
			}
			else
			if (pathList != null)
			    printRule(out, aRuleTree.child(), pathList + "/" + aRuleTree.fldid());
	} // of printRule(StringBuffer, DataDir, String)

    void printStopwords(StringBuffer out, DataDir stopWordTree)
    {
        for (; stopWordTree != null; stopWordTree = stopWordTree.next())
        {
            // Prints one line per stopword, for example "index=0000005,stopword*=the".
            String prefix = "index=" + df.format(stopWordTree.fldid()) + ",stopword*=";
            for (DataDir aStopWord = stopWordTree.child(); aStopWord != null; aStopWord = aStopWord.next())
                out.append(prefix).append(aStopWord.getUTFString()).append('\n');
        }
    }

/*
 * compare parameters of two indexing rules
 */
boolean SameParameters(DataDir rule1, DataDir rule2)
{
    // Each rule's first PARAMETERS child is found and the two are compared as trees; a rule
    // without one never matches.
    DataDir param1;
	for (param1 = rule1.child(); param1 != null; param1 = param1.next())
		if (param1.fldid() == PARAMETERS)
		    break;
	DataDir param2;
	for (param2 = rule2.child(); param2 != null; param2 = param2.next())
		if (param2.fldid() == PARAMETERS)
		    break;
	return isSameTree(param1, param2);
} // of SameParameters(DataDir rule1, DataDir rule2)

public byte[] Save()
{
	// Empty subtrees are removed from AllTrees so they are not encoded; the tag-path subtree is
	// encoded even when empty.
	if (NonTagPathTree != null && NonTagPathTree.count() == 0)
		NonTagPathTree.delete();
	if (StopwordTree != null && StopwordTree.count() == 0)
		StopwordTree.delete();
	if (LeftHandTruncation != null && LeftHandTruncation.count() == 0)
		LeftHandTruncation.delete();
	return new BerString(AllTrees).record();
}
public int sizeOf() { return AllTrees.recLen(); }
/**
 * Prints the tag-path rules, then the non-tag-path rules, then the stopwords; left-hand truncation
 * settings are not printed.
 */
public String toString()
{
	StringBuffer buffer = new StringBuffer();
	printRule(buffer, tagpathTree.child(), "");
	if (NonTagPathTree != null)
		printRule(buffer, NonTagPathTree.child(), null);
	if (StopwordTree != null)
		printStopwords(buffer, StopwordTree.child());
	return buffer.toString();
}

public static void main(String[] argS) throws IOException
{
    System.out.println("No main() method for this class");
}
} // of IndexingRules
