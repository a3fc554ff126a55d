package ORG.fenrotra.pears.util;

import ORG.fenrotra.ber.DataDir;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The DataRoutine instances that a database description's DataRules name, loaded by class name,
 * and the posting data they make. A routine is known by the kind of caller it serves
 * (DataRules.DOCUMENT, INDEX, OCCURENCE or TERM), its index and its order (1 for the first rule
 * of that kind and index, 2 for the next, ...).
 * <p>
 * The data of one posting in an index is the data of the index's DOCUMENT routines (in order,
 * made once per record by doDocData), then the term's TERM data, then its OCCURENCE data.
 */
public class LoadedRules {
	/** the kinds of routine data in a posting, in the order they are stored */
	private static final int[] POSTING_LAYOUT = { DataRules.DOCUMENT, DataRules.TERM, DataRules.OCCURENCE };

	/** routines by key(calledFrom, order, indexID) */
	Hashtable routines = new Hashtable();
	/** index ID -> Vector of that index's DOCUMENT routines, in order */
	Hashtable docRoutines = new Hashtable();
	/** index ID -> Pointer to the current record's DOCUMENT data for that index */
	Hashtable docData = new Hashtable();

	public LoadedRules(DataRules dataRules) {
		if (dataRules == null)
			return;
		for (DataDir rule = dataRules.RuleTree.child(); rule != null; rule = rule.next()) {
			int calledFrom = rule.fldid();
			Integer indexID = null;
			String className = null;
			String args = null;
			for (DataDir d = rule.child(); d != null; d = d.next()) {
				if (d.fldid() == DataRules.INDEXID)
					indexID = new Integer(d.getInt());
				else if (d.fldid() == DataRules.ROUTINE)
					className = d.getString();
				else if (d.fldid() == DataRules.ARGS)
					args = d.getString();
			}
			int order = 1;
			while (routines.get(key(calledFrom, order, indexID)) != null)
				order++;
			DataRoutine routine;
			try {
				routine = (DataRoutine) Class.forName(className).newInstance();
			} catch (Exception e) {
				System.out.println("Unable to load DataRoutine class " + className + ": " + e);
				continue;
			}
			routine.routineName = className;
			if (!routine.initialize(this, indexID, calledFrom, order, args)) {
				System.out.println("Unable to initialize DataRoutine " + className);
				continue;
			}
			routines.put(key(calledFrom, order, indexID), routine);
			if (calledFrom == DataRules.DOCUMENT) {
				Vector v = (Vector) docRoutines.get(indexID);
				if (v == null)
					docRoutines.put(indexID, v = new Vector());
				v.addElement(routine);
			}
		}
	}

	private static String key(int calledFrom, int order, Integer indexID) {
		return calledFrom + "/" + order + "/" + indexID;
	}

	/**
	 * @return the routine, or null when the rules name none
	 */
	public DataRoutine getRoutine(int calledFrom, int order, Integer indexID) {
		return (DataRoutine) routines.get(key(calledFrom, order, indexID));
	}

	/**
	 * Runs the DOCUMENT routines on a record, once its terms are extracted; their data goes into
	 * every posting the record makes in their index.
	 */
	public void doDocData(DataDir rec, Hashtable terms) {
		for (Enumeration e = docRoutines.keys(); e.hasMoreElements();) {
			Integer indexID = (Integer) e.nextElement();
			Pointer p = (Pointer) docData.get(indexID);
			if (p == null)
				docData.put(indexID, p = new Pointer(new byte[8], 0));
			p.length = 0;
			Hashtable indexTerms = RecordIndexer.getIndexTerms(indexID.intValue(), terms);
			Vector v = (Vector) docRoutines.get(indexID);
			for (int i = 0; i < v.size(); i++)
				((DataRoutine) v.elementAt(i)).setData(p, rec, indexTerms);
		}
	}

	/**
	 * @return the posting data for a term of the current record, or null when there is none
	 */
	public Pointer getData(ExtractedTerm term) {
		Pointer doc = (Pointer) docData.get(new Integer(term.indexid));
		int docLen = doc == null ? 0 : doc.length;
		int len = docLen + term.termData.length + term.occnData.length;
		if (len == 0)
			return null;
		byte[] b = new byte[len];
		if (docLen > 0)
			System.arraycopy(doc.data, 0, b, 0, docLen);
		System.arraycopy(term.termData.data, 0, b, docLen, term.termData.length);
		System.arraycopy(term.occnData.data, 0, b, docLen + term.termData.length, term.occnData.length);
		return new Pointer(b);
	}

	/**
	 * @return a Pointer on the same bytes as postingData, at the start of the data of the given
	 *         routine
	 */
	public Pointer getDataByType(Pointer postingData, int type, int order, Integer indexID) {
		int offset = postingData.offset;
		for (int k = 0; k < POSTING_LAYOUT.length; k++) {
			for (int o = 1;; o++) {
				if (POSTING_LAYOUT[k] == type && o == order)
					return new Pointer(postingData.data, offset, postingData.offset + postingData.length - offset);
				DataRoutine r = getRoutine(POSTING_LAYOUT[k], o, indexID);
				if (r == null)
					break;
				offset += r.sizeOf(postingData.data, offset);
			}
		}
		return null;
	}

	/**
	 * Forgets the current record's data.
	 */
	public void clear() {
		for (Enumeration e = docData.elements(); e.hasMoreElements();)
			((Pointer) e.nextElement()).length = 0;
		for (Enumeration e = routines.elements(); e.hasMoreElements();)
			((DataRoutine) e.nextElement()).clear();
	}
}
