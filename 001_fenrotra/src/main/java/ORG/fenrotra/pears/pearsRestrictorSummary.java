package ORG.fenrotra.pears;

import ORG.fenrotra.Newton.db.RestrictorSummary;
import ORG.fenrotra.util.Util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Counts the postings of a result by the data stored with them: how many postings carried each
 * distinct posting data.
 */
public class pearsRestrictorSummary implements RestrictorSummary
{
	pears db;
	/** the posting data, in hex, to the number of postings that carried it */
	Hashtable counts = new Hashtable();
	int entries;

	pearsRestrictorSummary(pears db)
	{
		this.db = db;
	}

	public void addEntry(byte[] data)
	{
		String key = Util.byteArrayToString(data);
		Integer n = (Integer) counts.get(key);
		counts.put(key, new Integer(n == null ? 1 : n.intValue() + 1));
		entries++;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(entries).append(" postings of ").append(db.dbname);
		for (Enumeration e = counts.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			sb.append("\n").append(counts.get(key)).append(": ").append(key);
		}
		return sb.toString();
	}
}
