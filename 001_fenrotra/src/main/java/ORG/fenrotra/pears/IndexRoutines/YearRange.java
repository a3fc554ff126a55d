/*
 * Extends publication-date extraction so that a span yielding exactly two years in an index table
 * also indexes every year strictly between them. For example, 1990 and 1994 add 1991, 1992 and
 * 1993. The superclass ExtractTerms runs first and fills the tables. An optional mustContain
 * string gates the filling, and maxWords caps how many years are added. getParameters and Init
 * carry debugYearRange, maxwords and mustcontain through the parameter table.
 */
package ORG.fenrotra.pears.IndexRoutines;

import ORG.fenrotra.ber.BerHashtable;
import ORG.fenrotra.ber.BerProperties;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.ExtractedTerm;
import ORG.fenrotra.pears.util.LoadedRules;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.util.IniFileSection;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This routine can be used to index the years lying between two extracted
 * publication years, in addition to the years themselves.
 */
public class YearRange extends PublicationDate {

	static boolean
		debug = true;

	/**
	 * mustHave becomes true on the first call with a non-empty mustContain and is never reset.
	 * containsString is set per call from the input.
	 */
	boolean
		containsString = false,
		mustHave = false,
		debugYearRange = true;

	Pointer
		mustContain = null;

	// Put the extracted terms in all of the databases.
	public void ExtractTerms (Pointer p, DataDir rd, BerProperties st)
	{
		ExtractedTerm
			et=null;

		int
			slot,
			i,
			first,
			last,
			numWords = 2;

		int[]
			numbers;

		Enumeration
			tlist;

		if (mustContain != null && mustContain.length > 0) {
			mustHave = true;
		}

		if ( mustHave && p.indexOf(mustContain) != -1) {
			containsString = true;
		}

		super.ExtractTerms (p, rd, st);


		if (debug && debugYearRange) System.out.println("in YearRange(" + indexName + "): " + "input='"
			+ p.toStringVar() + "'");

		for (i = 0; i < terms.length; i++) {

			if (debug && debugYearRange) System.out.println("  terms["+i+"].size() is:  " + terms[i].size());
			if (debug && debugYearRange) System.out.println("  mustHave: " + mustHave);
			if (debug && debugYearRange) System.out.println("  mustContain: " + mustContain);
			if (debug && debugYearRange) System.out.println("  containsString: " + containsString);

			// Only a table holding exactly two terms is treated as a range; any other size adds
			// nothing.
			if (terms[i].size() == 2) {
				if (mustHave) {
					if(!containsString) {
						// Returns from the whole method, so later indexes are not examined.
						return;
					}
				}
				if (debug && debugYearRange) {
					System.out.println("  Adding more terms");
					}
				slot = 0;
				first = 0;
				last = 1; 
				numbers = new int [2];

				tlist = terms[i].keys();
				while ( tlist.hasMoreElements() ) {
					String term = ((Pointer)tlist.nextElement()).toStringVar();
					if (debug && debugYearRange) System.out.println(" Existing term is: " + term);
					// A term that is not a decimal integer makes this throw NumberFormatException.
					Integer K = new Integer(term);
					numbers[slot++]=K.intValue();
				}

				// Hashtable key order is unspecified, so the two years are put in ascending order
				// before filling.
				if( numbers[first] > numbers[last] ) {
					int temp = numbers[first];
					numbers[first]=numbers[last];
					numbers[last]=temp;
				}

				// The two endpoints are excluded. Each year between them is added to every index
				// table, not only to table i.
				for(int j=(numbers[first]+1); j< numbers[last]; j++){

					// Uses a fresh pointer for each year, since it may become a table key.
					p = new Pointer(Integer.toString(j));

					for (int k = 0; k < indexes.length; k++) {
						synchronized (terms[k]) {
							et = (ExtractedTerm)terms[k].get(p);

							if (et == null) {
								et = ExtractedTerm.newExtractedTerm(p, indexes[k]);
								if (debug && debugYearRange) System.out.println("in YearRange(" + indexName + ") "
									+ "Term being added: " + et);
	
								if (termRoutine != null)
									termRoutine.setData(et.termData, rd, terms[k]);
	
								terms[k].put(p, et);
							}
	
							if (dataRoutine != null) {
								// Set the data for the term entry
								dataRoutine.setData (et.occnData, rd, terms[k]);
								et.count++;
							}
						}
					}

					// numWords starts at 2 for the endpoints and is not reset between indexes.
					// With maxWords 100 at most 98 years are added in one call.
					if (maxWords > 0 && ++numWords >= maxWords) break;

				}
			}
			containsString = false;
		}
	}

	public Hashtable getParameters (IniFile inifile, IniFileSection section)
	{
		String mustContain = null;

		Hashtable h = super.getParameters (inifile, section);

		debugYearRange  = section.getBooleanValue("debugYearRange", false);
		if (debugYearRange) h.put("debugYearRange", new Integer(1));

		mustContain = section.getValue("mustContain");

		if (debug && debugYearRange) System.out.println("in YearRange("
			+indexName+"): mustContain=" + mustContain);

		if (mustContain != null) {
			h.put("mustcontain", mustContain);
			this.mustContain = new Pointer(mustContain);
			}

		// Defaults to 100 rather than 0, and replaces the value just set by the superclass.
		maxWords = section.getIntValue("maxWords", 100);
		if (maxWords > 0) {
			if (debug && debugYearRange) System.out.println("in YearRange("
				+indexName+"): maxWords=" + maxWords);
			h.put("maxwords", new Integer(maxWords));
			}

		return h;
	} 

	public void Init (DataDir rule, LoadedRules p, int[] indexes, Hashtable Stopwords)
	{ 
		DataDir
			parameterDir = rule.next().next().next();

		BerHashtable
			bh = new BerHashtable (parameterDir.child());

		Hashtable
			parameters = bh.getHashtable();

		Integer
			value;

		value = (Integer) parameters.get("debugYearRange");
		// A missing key turns debugging off, overriding the field's initial true.
		debugYearRange  = (value != null);

		value = (Integer) parameters.get("maxwords");

		if (value != null) maxWords = value.intValue();

		String temp = (String) parameters.get("mustcontain");

		if (temp != null)
			this.mustContain = new Pointer(temp);

		super.Init(rule, p, indexes, Stopwords);
	}

}
