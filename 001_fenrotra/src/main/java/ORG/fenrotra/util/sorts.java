package ORG.fenrotra.util;

/**
 * Sorting helpers.
 */
public class sorts {
	/** Sorts the strings in ascending order, in place. */
	public static void shellSort(String[] a) {
		for (int gap = a.length / 2; gap > 0; gap /= 2)
			for (int i = gap; i < a.length; i++) {
				String s = a[i];
				int j = i;
				for (; j >= gap && a[j - gap].compareTo(s) > 0; j -= gap)
					a[j] = a[j - gap];
				a[j] = s;
			}
	}
}
