package ORG.fenrotra.pears.IndexRoutines;

import ORG.fenrotra.ber.BerHashtable;
import ORG.fenrotra.ber.BerProperties;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.LoadedRules;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.util.IniFileSection;

import java.util.Hashtable;

/**
 * Removes bounded spans, such as bracketed text, from the field before splitting it into words.
 */
public class WordsMinusBoundPhrases extends Words {

	static boolean
		debug = true;

	static Hashtable
		isCloseBounds = new Hashtable(),
		isOpenBounds = new Hashtable();
	boolean
		debugWordsMinus = false;

	boolean[]
		isCloseBound,
		isOpenBound;

	public Hashtable getParameters (IniFile inifile, IniFileSection section) {
		Hashtable h = super.getParameters(inifile, section);

		String t;
		t = section.getValue("bounds");
		if (t != null) {
			h.put("bounds", t);
			makeBounds(t);
			}

		debugWordsMinus = section.getBooleanValue("debugWordsMinusBoundPhrases", false);
		if (debugWordsMinus) h.put("debugwordsminus", new Integer(1));

		return h;
		}

	public void Init (DataDir rule, LoadedRules p, int[] indexes, Hashtable Stopwords) { 
		DataDir
			parameterDir = rule.next().next().next();
		BerHashtable
			bh = new BerHashtable (parameterDir.child());
		Hashtable
			parameters = bh.getHashtable();

		// Retrieve and store parameters in local data structures
		String bounds = (String) parameters.get("bounds");
		if (bounds != null)
			makeBounds(bounds);

		Integer
			value;

		value = (Integer) parameters.get("debugwordsminus");
		if (value != null) debugWordsMinus = true;

		super.Init(rule, p, indexes, Stopwords);
		}

	/**
	 * Bounds are given as pairs: even positions open, odd positions close. For "()[]" the opens
	 * are '(' and '[' and the closes are ')' and ']'. Both arrays are cached by the bounds string.
	 */
	protected void makeBounds(String bounds) {

		isCloseBound = (boolean[])isCloseBounds.get(bounds);
	
		if (isCloseBound == null) {
			// Calculate size of close bound array
			int max = 0, i, tlen = bounds.length();
			char c;
			for (i = 1; i < tlen; i += 2) {
				c = bounds.charAt(i);
				if (c > max) max = c;
				}
			// Make the array
			isCloseBound = new boolean[max + 1];
			// Set the flags in the newly-created array
			for (i = 1; i < tlen; i += 2)
				isCloseBound[bounds.charAt(i)] = true;
			isCloseBounds.put(bounds, isCloseBound);
			}

		isOpenBound = (boolean[])isOpenBounds.get(bounds);
	
		if (isOpenBound == null) {
			// Calculate size of open bound array
			int max = 0, i, tlen = bounds.length();
			char c;
			for (i = 0; i < tlen; i += 2) {
				c = bounds.charAt(i);
				if (c > max) max = c;
				}
			// Make the array
			isOpenBound = new boolean[max + 1];
			// Set the flags in the newly-created array
			for (i = 0; i < tlen; i += 2)
				isOpenBound[bounds.charAt(i)] = true;
			isOpenBounds.put(bounds, isOpenBound);
			}
		}


	/**
	 * Stripping changes the caller's characters and length before tokenizing.
	 */
	protected boolean ReplaceTerm(Pointer p, DataDir rd, BerProperties st) {
		StripBounds(p);
		return super.ReplaceTerm(p, rd, st);
		}

	/**
	 * Needs bounds to have been set. Works in place, for example "a (b) c" becomes "a  c". An
	 * unclosed open bound removes the rest of the field. Nesting is not tracked, so the first
	 * close ends the span.
	 */
	void StripBounds(Pointer p) {
		int i, limit = p.offset + p.length;
		// find the first open bound
		char c;
		for (i = p.offset; i < limit; ++i) {
			c = p.chars[i];
			if (c < isOpenBound.length && isOpenBound[c])
				break;
			}
		if (i == limit) return;
		if (debug && debugWordsMinus) System.out.println("in WordsMinusBoundPhrases ("+indexName+") before collapsing: '"
			+ p.toStringVar() + "'");
		// remove this char and the subsequent bounds
		boolean inBounds = true;
		int forward = i + 1;
		int back = i;
		--p.length;
		// Kept characters move left. back never passes forward, so unread characters are never
		// overwritten.
		while (forward < limit) {
			c = p.chars[forward++];
			if (inBounds) {
				// while "in" the bounds, remove chars and look for close bound
				--p.length;
				if (c < isCloseBound.length && isCloseBound[c])
					inBounds = false;
				}
			else if (c < isOpenBound.length && isOpenBound[c]) {
				// while between bounds, look for open bound
				inBounds = true;
				--p.length;
				}
			else {
				// keep the chars between bounds
				p.chars[back++] = c;
				}
			}
		if (debug && debugWordsMinus) System.out.println("in WordsMinusBoundPhrases ("+indexName+") after collapsing: '"
			+ p.toStringVar() + "'");
		}
	}
