package ORG.fenrotra.pears;

import ORG.fenrotra.pears.util.FastIteratingHashMap;
import ORG.fenrotra.pears.util.FileSet;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.pears.util.Term;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A term of one index of a pears database, as the host's searches and scans get it. It keeps the
 * term's postings data, from which a pearsList reads the records.
 */
public class pearsTerm implements ORG.fenrotra.Newton.db.Term
{
	/** SimplePatternMatcher's '*' */
	final static char ANY = (char)2;
	/** what IndxFile puts between the two halves of a rotated term */
	final static char ROTATION = (char)4;

	String term;
	/** true when this is the term searched for; false for the index term a search stopped on */
	boolean exactMatch;
	char indexID;
	int postings;
	FileSet fs;
	private Pointer data;

	private pearsTerm(Term t, char indexID, FileSet fs, boolean exactMatch)
	{
		term = t.getTerm();
		postings = t.getPostings();
		Pointer p = t.getData();
		if (p != null)
		{
			data = new Pointer(p.getByteData());	// the node the term lies in may be reused
			p.free();
		}
		this.indexID = indexID;
		this.fs = fs;
		this.exactMatch = exactMatch;
	}

	/** A term of the given index, or null when t is past either end of it. */
	private static pearsTerm wrap(Term t, char indexID, FileSet fs, boolean exactMatch)
	{
		if (t == null || t.getIndexID() != indexID) return null;
		return new pearsTerm(t, indexID, fs, exactMatch);
	}

	/** The files of an index: its own, else the main database file's. */
	static FileSet fileSet(char indexID, FastIteratingHashMap files)
	{
		FileSet fs = (FileSet) files.get(new Integer(indexID));
		return fs != null ? fs : (FileSet) files.get(new Integer(0));
	}

	/**
	 * The term, or (not matched) the first index term after it; null when the index has none
	 * after it.
	 */
	static pearsTerm find(String term, char indexID, FastIteratingHashMap files, pears db)
	throws IOException
	{
		return find(term, indexID, fileSet(indexID, files));
	}

	static pearsTerm find(String term, char indexID, FileSet fs)
	throws IOException
	{
		Term t = fs.indx.getTerm(term, indexID);
		if (t.isFound()) return wrap(t, indexID, fs, true);
		if (t.getPostings() == 0) t = fs.indx.nextTerm(t);	// a term with no postings left
		return wrap(t, indexID, fs, false);
	}

	/**
	 * The term, or (not matched) the last index term before it; null when the index has none
	 * before it.
	 */
	static pearsTerm findTermOrPrev(String term, char indexID, FastIteratingHashMap files, pears db)
	throws IOException
	{
		FileSet fs = fileSet(indexID, files);
		Term t = fs.indx.getTerm(term, indexID);
		if (t.isFound()) return wrap(t, indexID, fs, true);
		return wrap(previous(t, fs), indexID, fs, false);
	}

	/** The index terms from the first word of term to the second (or the first), both included. */
	static pearsTerm[] findRange(String term, char indexID, FastIteratingHashMap files, pears db)
	throws IOException
	{
		StringTokenizer st = new StringTokenizer(term);
		String low = st.hasMoreTokens() ? st.nextToken() : term;
		String high = st.hasMoreTokens() ? st.nextToken() : low;
		Vector found = new Vector();
		pearsTerm p = find(low, indexID, files, db);
		while (p != null && p.term.compareTo(high) <= 0 && found.size() < db.maxTermExpansion)
		{
			p.exactMatch = true;
			found.addElement(p);
			p = (pearsTerm) p.nextTerm(null);
		}
		pearsTerm[] terms = new pearsTerm[found.size()];
		found.copyInto(terms);
		return terms;
	}

	/**
	 * The terms of the index that begin (truncation 1), end (2) or contain (3) term; any other
	 * truncation looks the term up as it is. Left truncation searches the rotated terms that
	 * IndxFile keeps in index leftTruncationIndex[indexID].
	 * @return the terms found, or null when term cannot be searched for
	 */
	static pearsTerm[] findTruncated(String term, char indexID, int truncation, int[] leftTruncationIndex,
				FastIteratingHashMap files, pears db)
	throws IOException
	{
		FileSet fs = fileSet(indexID, files);
		boolean rotated = truncation == 2 || truncation == 3;
		Term[] terms;
		if (truncation == 1)
			terms = fs.indx.getTerms(term + ANY, indexID, db.maxTermExpansion);
		else if (truncation == 2)
			terms = fs.indx.getTerms(term + ROTATION + ANY, leftTruncationIndex[indexID], db.maxTermExpansion);
		else if (truncation == 3)
			terms = fs.indx.getTerms(term + ANY, leftTruncationIndex[indexID], db.maxTermExpansion);
		else
			terms = fs.indx.getTerms(term, indexID, db.maxTermExpansion);
		if (terms == null) return null;

		Vector found = new Vector();
		Vector names = new Vector();
		for (int i = 0; i < terms.length; i++)
		{
			if (terms[i].isFound() && terms[i].getPostings() > 0)
			{
				pearsTerm p;
				if (rotated)
				{
					// "at\4c" stands for "cat"
					String s = terms[i].getTerm();
					int r = s.indexOf(ROTATION);
					p = find(s.substring(r + 1) + s.substring(0, r), indexID, fs);
				}
				else p = wrap(terms[i], indexID, fs, true);
				if (p != null && p.matched() && !names.contains(p.term))
				{
					names.addElement(p.term);
					found.addElement(p);
				}
			}
			terms[i].free();
		}
		pearsTerm[] pTerms = new pearsTerm[found.size()];
		found.copyInto(pTerms);
		return pTerms;
	}

	/** The last term with postings before t, or null. */
	private static Term previous(Term t, FileSet fs)
	throws IOException
	{
		do {
			t = fs.indx.prevTerm(t);
		} while (t != null && t.getPostings() == 0);
		return t;
	}

	public boolean matched()
	{
		return exactMatch;
	}

	/** The next term of this index, or null after its last. The attributes are not used. */
	public ORG.fenrotra.Newton.db.Term nextTerm(String attributes)
	throws IOException
	{
		Term t = fs.indx.getTerm(term, indexID);
		if (term.equals(t.getTerm()) || t.getPostings() == 0) t = fs.indx.nextTerm(t);
		return wrap(t, indexID, fs, true);
	}

	/** The previous term of this index, or null before its first. The attributes are not used. */
	public ORG.fenrotra.Newton.db.Term prevTerm(String attributes)
	throws IOException
	{
		return wrap(previous(fs.indx.getTerm(term, indexID), fs), indexID, fs, true);
	}

	/** The data stored with the term (its postings, or where they are), on a Pointer of its own. */
	public Pointer getData()
	{
		return data == null ? null : data.copy();
	}

	public int getPostings()
	{
		return postings;
	}

	public String toString()
	{
		return term;
	}
}
