/*
 * Parses a proximity spec and judges whether two record positions lie close enough. It also looks
 * up a data routine by index ID to count or extract proximity values from an entry's data.
 */
package ORG.fenrotra.pears;

import ORG.fenrotra.Newton.db.Prox;
import ORG.fenrotra.pears.util.DataRoutine;
import ORG.fenrotra.pears.util.LoadedRules;
import ORG.fenrotra.pears.util.Pointer;

import java.util.BitSet;

public class pearsProx implements Prox {

	boolean absolute;
	int value;
	int piece;
	LoadedRules dataRoutines;

	pearsProx(LoadedRules dr, String s) {
		if (s.startsWith("12")) {
			piece=3;
		} else {
			piece=1;
		}

		int i=s.indexOf('=');
		i++;

		if ((i==0) || (s.length() <= i) || (s.charAt(i) != '@')) {
			absolute=false;
		} else {
			absolute=true;
			i++;
		}

		value = Integer.parseInt(s.substring (i));
		dataRoutines=dr;
	}

	// Returns -1 for the same position, 0 when within the allowed
	// distance (forward only if absolute), otherwise the difference
	public int compare ( int recid1, int recid2 ) {
		int difference = recid2 - recid1;

		if (difference==0) return -1;

		// With value 3 absolute, a difference of 2 returns 0, while -2 or 4 are returned
		// unchanged.
		if ((absolute) ? ((difference > value) || (difference <=0)) : (Math.abs(difference) > value)) {
			return difference;
		}

		return 0;
	}

	int numExtensions ( Pointer ptr, long indexID) {
		Integer key = new Integer ((int)indexID);
		DataRoutine dr = dataRoutines.getRoutine(2, 1, key);

		// With no routine for this index, the entry counts as a single extension.
		if (dr == null ) return 1;

		return dr.numValues(ptr);
	}

	void getProxData ( Pointer ptr, int indexID, BitSet b ) {
		DataRoutine dr = dataRoutines.getRoutine(2,1, new Integer(indexID));

		// With no routine, b is left as passed in.
		if (dr == null) return;

		dr.getValues(ptr, piece, b);
	}

	public String toString() {
		return "absolute="+absolute+"; value="+value+"; piece="+piece;
	}
}
