package ORG.fenrotra.pears.util;

import ORG.fenrotra.util.Util;

/**
 * A NIP (new index posting): one posting of one term, to be inserted into (type 'i') or removed
 * from (type 'r') an index by the Bosc. The loader sorts NIPs with compareTo: by index, then term,
 * then record, and a removal before an insert of the same posting, so that Bosc finds all NIPs of
 * one term together and a removal next to the insert it may cancel.
 */
public class Nip implements java.lang.Comparable {
	/** set when the NIP is cancelled by eliminate and must be skipped */
	public boolean ignoreMe;
	/** 'i' insert or 'r' remove */
	public char type;
	public String term;
	public int indexID;
	/** the term in UTF-8, or null to have the index encode term */
	public byte[] utf8Term;
	public int recordID;
	/** the transaction (one indexed record) that made this NIP */
	public int transID;
	/** the posting data, or null for none */
	public Pointer data;

	public Nip(String term, int indexID, int recordID, int transID, Pointer data, char type) {
		reset(term, indexID, recordID, transID, data, type);
	}

	public void reset(String term, int indexID, int recordID, int transID, Pointer data, char type) {
		this.term = term;
		this.indexID = indexID;
		this.recordID = recordID;
		this.transID = transID;
		this.data = data;
		this.type = type;
		utf8Term = null;
		ignoreMe = false;
	}

	public int compareTo(Object o) {
		Nip n = (Nip) o;
		if (indexID != n.indexID)
			return indexID < n.indexID ? -1 : 1;
		int c = term.compareTo(n.term);
		if (c != 0)
			return c;
		if (recordID != n.recordID)
			return recordID < n.recordID ? -1 : 1;
		// 'r' sorts before 'i'
		return n.type - type;
	}

	/**
	 * Cancels a removal followed by an insert of the very same posting (index, term, record and
	 * data): both are marked ignoreMe, so the posting is left as it is.
	 */
	public static void eliminate(Nip r, Nip i) {
		if (r.indexID == i.indexID && r.recordID == i.recordID && r.term.equals(i.term)
				&& sameData(r.data, i.data)) {
			r.ignoreMe = true;
			i.ignoreMe = true;
		}
	}

	/**
	 * The same cancelling for a removal met inside the run of one term's NIPs.
	 */
	public static void eliminate2(Nip r, Nip i) {
		eliminate(r, i);
	}

	private static boolean sameData(Pointer a, Pointer b) {
		int alen = a == null ? 0 : a.length;
		int blen = b == null ? 0 : b.length;
		if (alen != blen)
			return false;
		for (int k = 0; k < alen; k++)
			if (a.data[a.offset + k] != b.data[b.offset + k])
				return false;
		return true;
	}

	/**
	 * All fields, one NIP per line, with the data dumped on the lines after it.
	 */
	public String dumpNip() {
		StringBuffer sb = new StringBuffer();
		sb.append("type=").append(type).append(" index=").append(indexID)
			.append(" record=").append(recordID).append(" trans=").append(transID)
			.append(" term=\"").append(term).append('"');
		if (ignoreMe)
			sb.append(" ignored");
		sb.append('\n');
		if (data != null && data.length > 0)
			sb.append(Util.byteArrayToString(data.data, data.offset, data.length)).append('\n');
		return sb.toString();
	}

	public String toString() {
		return "Nip " + type + " " + indexID + "/" + term + "/" + recordID;
	}
}
