/*
 * Splits a character span into tokens at configured delimiter characters, cleans each token and
 * records it as an ExtractedTerm in the per-index term tables inherited from Phrase. getParameters
 * reads an ini section into a Hashtable with lower-case keys, and Init reads the same keys back
 * from the encoded parameter directory before calling the superclass Init. ReplaceTerm is the
 * per-span entry point: tokens go through CleanWords, the stopword check and then deduplication.
 * Delimiter lookup tables are cached in a static table keyed by the full delimiter string, so
 * every instance with the same delimiters shares one array.
 */
package ORG.fenrotra.pears.IndexRoutines;

import ORG.fenrotra.ber.BerHashtable;
import ORG.fenrotra.ber.BerProperties;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.ExtractedTerm;
import ORG.fenrotra.pears.util.FastStringTokenizer;
import ORG.fenrotra.pears.util.LoadedRules;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.util.IniFileSection;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class Words extends Phrase {

	static boolean
		debug = true;

	/**
	 * Shared by all instances and keyed by the delimiter string; each value is a flag array
	 * indexed by char code.
	 */
	protected static Hashtable isDelimiters = new Hashtable();
	protected Hashtable substitutes = null;
	protected boolean[] isDelimiter;
	boolean
		debugWords = false,
		dontDeduplicate;
	FastStringTokenizer
		st = new FastStringTokenizer();
	int
		maxWordLength = 0,
		maxWords = 0,
		minWordLength = 0;

	/**
	 * Default delimiter set, used when the section has no "delimiters" entry.
	 */
	String
		defaultDelimiters =
			" \t\n\r+-=<>(){}[]:;/\\\"!?"
			// Unicode whitespace
			+ (char)0x2000
			+ (char)0x2001
			+ (char)0x2002
			+ (char)0x2003
			+ (char)0x2004
			+ (char)0x2005
			+ (char)0x2006
			+ (char)0x2007
			+ (char)0x2008
			+ (char)0x2009
			+ (char)0x200a
			+ (char)0x200b
			// Unicode dashes
			+ (char)0x2010 // hyphen
			+ (char)0x2012
			+ (char)0x2013
			+ (char)0x2014
			+ (char)0x2015
			;

	// Terms must contain one of these substrings to be included in the index
	String[] requiredStrings = null;

	/**
	 * Sets ptr.length to 0 to reject a token, and ReplaceTerm skips zero-length tokens. Steps run
	 * in order: required-substring filter, edge trimming, collapsing, substitution, minimum
	 * length.
	 */
	protected void CleanWords(Pointer ptr, boolean[] isTrimChar) {
		char
			c;

		// One matching substring is enough; with WordsMustContain "ab cd", "xabx" is kept and
		// "xyz" is dropped.
		if (requiredStrings != null) {
			String word = new String(ptr.chars, ptr.offset, ptr.length);
			int i;
			for (i=0; i<requiredStrings.length; i++)
				if (word.indexOf(requiredStrings[i]) >= 0) break;
			if (i == requiredStrings.length) {
				if (debug && debugWords) System.out.println("term \"" + word + "\" is not one "
					+ "of the required terms and is thrown away");
				ptr.length = 0;
				return;
				}
			else {
				if (debug && debugWords) System.out.println("term \"" + word + "\" is on the "
					+ "required terms list");
				}
			}

		// Chars whose code is beyond the end of isTrimChar are never trimmed.
		if (isTrimChar != null) {
			while (ptr.length > 0 && ptr.offset <= ptr.chars.length) {
				c = ptr.chars[ptr.offset];
				if (c >= isTrimChar.length || !isTrimChar[c])
					break;
				++ptr.offset;
				--ptr.length;
				}
	
			while (ptr.length > 0) {
				c = ptr.chars[ptr.offset + ptr.length - 1];
				if (c >= isTrimChar.length || !isTrimChar[c])
					break;
				--ptr.length;
				}
			}

		if (isCollapseChar != null || stripHTML)
			Collapse(ptr, isCollapseChar);

		// The lookup runs after trimming and collapsing, so substitution keys must match the
		// cleaned form of the word.
		if (substitutes != null) {
			String word = new String(ptr.chars, ptr.offset, ptr.length);
			String substitute = (String)substitutes.get(word);
			if (substitute != null) {
				if (debug && debugWords) System.out.println("replacing term \""
					+ word + "\" with substitute \"" + substitute + "\"");
				ptr.reset(substitute);
				}
			}

		// Checked after substitution, so a long word with a short substitute can still be dropped.
		if (ptr.length < minWordLength)
			ptr.length = 0;
		}

	/**
	 * Keys are stored in lower case because Init looks them up by those exact names.
	 */
	public Hashtable getParameters (IniFile inifile, IniFileSection section) {
		Hashtable h = super.getParameters(inifile, section);

		String d, ed, rd, word;
		d = section.getStringValue("delimiters", defaultDelimiters);
		ed = section.getValue("extraDelimiters");
		rd = section.getStringValue("removeDelimiters", "");
		word = section.getValue("WordsMustContain");

		debugWords = section.getBooleanValue("debugWords", false);
		if (debugWords) h.put("debugwords", new Integer(1));

		dontDeduplicate = section.getBooleanValue("dontDeduplicate", false);
		if (dontDeduplicate) h.put("dontdeduplicate", new Integer(1));
			if (debug && debugWords) System.out.println("in Words("
				+indexName+"): dontDeduplicate=" + dontDeduplicate);

		minWordLength = section.getIntValue("minWordLength", 0);
		if (minWordLength > 0) {
			if (debug && debugWords) System.out.println("in Words("
				+indexName+"): minWordLength=" + minWordLength);
			h.put("minwordlength", new Integer(minWordLength));
			}

		maxWordLength = section.getIntValue("maxWordLength", 0);
		if (maxWordLength > 0) {
			if (debug && debugWords) System.out.println("in Words("
				+indexName+"): maxWordLength=" + maxWordLength);
			h.put("maxwordlength", new Integer(maxWordLength));
			}

		maxWords = section.getIntValue("maxWords", 0);
		if (maxWords > 0) {
			if (debug && debugWords) System.out.println("in Words("
				+indexName+"): maxWords=" + maxWords);
			h.put("maxwords", new Integer(maxWords));
			}

		// Each removed character becomes a space in the set; space is already in the default set,
		// so the character simply stops delimiting.
		int i;
		for (i = 0; i < rd.length(); ++i)
			d = d.replace(rd.charAt(i), ' ');

		if (d != null)
			h.put("delimiters", d);
		else
			d = "";

		if (ed != null)
			h.put("extradelimiters", ed);
		else
			ed = "";

		d += ed;

		if (debug && debugWords) System.out.println("in Words("
			+ indexName + "): delimiters="+d);
		// Reuses a cached array for an identical delimiter string. Otherwise the array is sized to
		// the largest char code plus one; for the default set that code is 0x2015, giving length
		// 0x2016.
		isDelimiter = (boolean[])isDelimiters.get(d);
		if (isDelimiter == null) {
			int max = 0, tlen = d.length();
			char c;
			for (i = 0; i < tlen; ++i) {
				c = d.charAt(i);
				if (c > max) max = c;
				}
			isDelimiter = new boolean[max + 1];
			for (i = 0; i < tlen; ++i)
				isDelimiter[d.charAt(i)] = true;
			isDelimiters.put(d, isDelimiter);
			}

		if (word != null) {
			if (debug && debugWords) System.out.println("in Words("
				+indexName+"): wordsMustContain=" + word);
			h.put("wordsmustcontain", word);
			// Required strings are split on whitespace, so a single one cannot contain a space.
			StringTokenizer st = new StringTokenizer(word);
			requiredStrings = new String[st.countTokens()];
			i = 0;
			while (st.hasMoreTokens()) {
		    	requiredStrings[i] = st.nextToken();
		    	++i;
		    	}
			}

		String substituteStr = section.getValue("substitute");
		if (substituteStr != null) loadSubstitutes(substituteStr);

		// Numbered keys "substitute1", "substitute2" and so on are read in order. Reading stops at
		// the first missing number.
		i = 1;

		while ((substituteStr = section.getValue ("substitute" +i)) != null) {
			loadSubstitutes(substituteStr);
			i++;
			}

		if (substitutes != null)
			h.put("substitutes", substitutes);

		return h;
		}

	public void Init (DataDir rule, LoadedRules p, int[] indexes, Hashtable Stopwords) { 
		DataDir
			parameterDir = rule.next().next().next();
		BerHashtable
			bh = new BerHashtable (parameterDir.child());
		Hashtable
			parameters = bh.getHashtable();

		// Store parameters in local data structures
		Integer
			value;

		value = (Integer) parameters.get("debugwords");
		if (value != null) debugWords = true;

		value = (Integer) parameters.get("dontdeduplicate");
		if (value != null) dontDeduplicate = true;

		value = (Integer) parameters.get("minwordlength");
		if (value != null) minWordLength = value.intValue();

		value = (Integer) parameters.get("maxwordlength");
		if (value != null) maxWordLength = value.intValue();

		value = (Integer) parameters.get("maxwords");
		if (value != null) maxWords = value.intValue();

		// Set up the Unicode array of delimiters
		String
			extra,
			delimiters;
		extra = (String) parameters.get("extradelimiters");
		delimiters = (String) parameters.get("delimiters");
		// Mirrors getParameters, so the same delimiter string maps to the same cached array.
		if (delimiters == null) delimiters = defaultDelimiters;
		if (extra != null) delimiters += extra;

		isDelimiter = (boolean[]) isDelimiters.get(delimiters);

		if (isDelimiter == null) {
			// Calculate size of delimiter array
			int max = 0, i, tlen = delimiters.length();
			char c;
			for (i = 0; i < tlen; ++i) {
				c = delimiters.charAt(i);
				if (c > max) max = c;
				}
			// Make the array
			isDelimiter = new boolean[max + 1];
			// Set the flags in the newly-created array
			for (i = 0; i < tlen; ++i)
				isDelimiter[delimiters.charAt(i)] = true;
			isDelimiters.put(delimiters, isDelimiter);
			}

		// Parse the WordsMustContain phrases
		String word = (String) parameters.get("wordsmustcontain");
		if (word != null) {
			StringTokenizer st = new StringTokenizer(word);
			requiredStrings = new String[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {
		    		requiredStrings[i] = st.nextToken();
		    		++i;
		    		}
			}

		substitutes = (Hashtable) parameters.get("substitutes");

		// Local fields are set before the superclass initialises.
		super.Init(rule, p, indexes, Stopwords);
		}

	/**
	 * "colour = color" maps "colour" to "color" after trimming. A string with no '=' (index -1) or
	 * a leading '=' (index 0) is rejected. A later entry with the same key replaces the earlier
	 * one.
	 */
	private void loadSubstitutes(String s) {
		if (substitutes == null) substitutes = new Hashtable();
		int i = s.indexOf('=');
		if (i < 1) { // '=' at position 0 would represent an empty key.
			System.out.println("bad substitution: " + s);
			return;
			}
		String word = s.substring(0, i).trim();
		String substituteValue = s.substring(i + 1).trim();
		if (debug && debugWords) System.out.println("substitute \"" + word
			+ "\" with \"" + substituteValue + "\"");
		substitutes.put(word, substituteValue);
		}

	protected void Polish(Pointer ptr, boolean[] isTrimChars) {
		super.Polish(ptr, isTrimChars);
		CleanWords(ptr, isTrimChars);
		}

	/**
	 * Always returns true.
	 */
	protected boolean ReplaceTerm(Pointer p, DataDir rd, BerProperties properties) {
		ExtractedTerm
			et;
		int i,
			maxlen = maxWordLength, numWords = 0;

		st.reset(p.chars, p.offset, p.length, isDelimiter);

		while (st.hasMoreTokens()) {
			Pointer ptoken = st.nextToken();

			// Truncation happens before cleaning, so trim and substitution see only the first
			// maxWordLength chars.
			if (maxlen > 0 && ptoken.length > maxlen)
				ptoken.length = maxlen;

			if (debug && debugWords) System.out.println("in Words("
				+ indexName+"): token='"
				+ new String(ptoken.chars, ptoken.offset, ptoken.length) + "'");

			CleanWords(ptoken, isTrimChar);

			if (ptoken.length == 0) continue;

			if (debug && debugWords) System.out.println("in Words("
				+ indexName + "): term='" + ptoken.toStringVar() + "'");
			// A stopword is skipped only for an index whose stopword table holds it. The token is
			// still offered to the other indexes.
			for (i = 0; i < indexes.length; i++) {
				if (stopwords[i] != null
						&& stopwords[i].get(ptoken) != null) {
					if (debug && debugWords) System.out.println("in Words("
						+ indexName + "): removing index term "
						+ ptoken.toStringVar());
					continue;
					}

				synchronized (terms[i]) {
					// With deduplication on, repeated tokens share one ExtractedTerm whose count
					// grows. With it off, each occurrence gets a new entry, and termsLists keeps
					// every one in order.
					if (dontDeduplicate)
						et = null;
					else
					 	et = (ExtractedTerm)terms[i].get(ptoken);

					if (et == null) {
						et =  ExtractedTerm.newExtractedTerm(ptoken, indexes[i]);
						if (debug && debugWords) System.out.println("in Words("
							+ indexName + "): term being added: " + et);
						if (termRoutine != null)
							et.termData = termRoutine.setData(et.termData,
								rd, terms[i]);
						terms[i].put (et.term, et);
						}

					if (dontDeduplicate) {
						if (termsLists[i] == null) {
							System.out.println("creating new LinkedList");
							termsLists[i] = new LinkedList();
							}
						termsLists[i].add(et);
						}

					if (dataRoutine != null) {
						dataRoutine.setData(et.occnData, rd, terms[i]);
						et.count++;
						}
					}
				}

			// Counts tokens that survive cleaning, once per token whatever the number of indexes.
			// With maxWords 3 the loop stops after the third such token.
			if (maxWords > 0 && ++numWords >= maxWords) break;
			}

		return true;
		}
	}
