package ORG.fenrotra.pears.IndexRoutines;

import ORG.fenrotra.ber.BerProperties;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.util.IniFile;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * The words of a field as the classifier compares them: split and cleaned as Words does (lower
 * case), common English words dropped, and each word stemmed. A new instance has the defaults of an
 * empty ini section, so it can extract terms without being loaded from a database description.
 */
public class SmartWords extends Words {

	static final HashSet stopList = new HashSet(java.util.Arrays.asList(new String[] {
		"a", "about", "all", "also", "an", "and", "any", "are", "as", "at", "be", "been", "both", "but",
		"by", "can", "for", "from", "has", "have", "he", "her", "his", "how", "if", "in", "into", "is",
		"it", "its", "more", "no", "not", "of", "on", "once", "or", "other", "our", "she", "since", "so",
		"some", "such", "than", "that", "the", "their", "them", "then", "there", "these", "they", "this",
		"those", "to", "very", "was", "we", "were", "what", "when", "which", "who", "will", "with",
		"you", "your"}));

	public SmartWords() {
		try {
			IniFile ini = new IniFile(new StringReader("[SmartWords]\n"));
			getParameters(ini, ini.getSection("SmartWords"));
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * Stems a lower-case word in place: plural endings (-ies to -y, -sses/-shes/-ches/-xes
	 * to -ss/-sh/-ch/-x, other -es to -e, -s; not -us, -ss),
	 * then -ing and -ed where at least three letters stay.
	 */
	public static void stem(Pointer word) {
		char[] c = word.chars;
		int o = word.offset, n = word.length;
		if (n > 3 && ends(word, "ies") && !ends(word, "eies") && !ends(word, "aies")) {
			c[o + n - 3] = 'y';
			n -= 2;
		} else if (n > 4 && (ends(word, "sses") || ends(word, "shes") || ends(word, "ches") || ends(word, "xes")))
			n -= 2;
		else if (n > 3 && ends(word, "es") && !ends(word, "aes") && !ends(word, "ees") && !ends(word, "oes"))
			n -= 1;
		else if (n > 2 && ends(word, "s") && !ends(word, "us") && !ends(word, "ss"))
			n -= 1;
		word.reset(c, o, n);
		if (n > 5 && ends(word, "ing"))
			n -= 3;
		else if (n > 4 && ends(word, "ed"))
			n -= 2;
		word.reset(c, o, n);
	}

	static boolean ends(Pointer word, String suffix) {
		int k = suffix.length();
		if (word.length < k)
			return false;
		for (int i = 0; i < k; i++)
			if (word.chars[word.offset + word.length - k + i] != suffix.charAt(i))
				return false;
		return true;
	}

	/** The terms of text as index index's terms, put in terms keyed by their Pointers. */
	public void extractTerms(String text, DataDir field, BerProperties props, Hashtable terms, Object user, int index) {
		ExtractTerms(text, field, props, terms, index);
	}

	protected void CleanWords(Pointer ptr, boolean[] isTrimChar) {
		super.CleanWords(ptr, isTrimChar);
		if (ptr.length == 0)
			return;
		if (stopList.contains(ptr.toStringVar())) {
			ptr.length = 0;
			return;
		}
		stem(ptr);
		if (ptr.length < 2)
			ptr.length = 0;
	}
}
