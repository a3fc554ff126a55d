package ORG.fenrotra.pears.IndexRoutines;

import ORG.fenrotra.pears.util.Pointer;

/**
 * Indexes the publication years of a field: each word (as Words splits and cleans it) gives the
 * first run of exactly four digits in it, so "c1990-1994." gives 1990 and 1994, and "[1985?]"
 * gives 1985. Words without such a run are dropped.
 */
public class PublicationDate extends Words {

	protected void CleanWords(Pointer ptr, boolean[] isTrimChar) {
		super.CleanWords(ptr, isTrimChar);
		int end = ptr.offset + ptr.length;
		for (int i = ptr.offset; i < end; i++) {
			int j = i;
			while (j < end && Character.isDigit(ptr.chars[j]))
				j++;
			if (j - i == 4) {
				ptr.reset(ptr.chars, i, 4);
				return;
			}
			i = j;
		}
		ptr.length = 0;
	}
}
