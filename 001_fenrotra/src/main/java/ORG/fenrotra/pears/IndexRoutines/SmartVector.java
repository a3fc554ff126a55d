package ORG.fenrotra.pears.IndexRoutines;

import ORG.fenrotra.ber.BerProperties;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.ExtractedTerm;
import ORG.fenrotra.pears.util.Pointer;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The term vector of a field as one index term, "maxFreq\word\freq\word\freq..." with the words as
 * SmartWords makes them, in alphabetical order. Correlate reads these terms (index 101) to weight
 * the words of each record.
 */
public class SmartVector extends SmartWords {

	protected boolean ReplaceTerm(Pointer p, DataDir rd, BerProperties properties) {
		TreeMap freqs = new TreeMap();
		int max = 0;
		st.reset(p.chars, p.offset, p.length, isDelimiter);
		while (st.hasMoreTokens()) {
			Pointer token = st.nextToken();
			CleanWords(token, isTrimChar);
			if (token.length == 0)
				continue;
			String word = token.toStringVar();
			Integer f = (Integer) freqs.get(word);
			int freq = f == null ? 1 : f.intValue() + 1;
			freqs.put(word, new Integer(freq));
			if (freq > max)
				max = freq;
		}
		if (max == 0)
			return true;
		StringBuffer sb = new StringBuffer().append(max);
		for (Iterator it = freqs.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			sb.append('\\').append(e.getKey()).append('\\').append(e.getValue());
		}
		Pointer vector = new Pointer(sb.toString());
		for (int i = 0; i < indexes.length; i++) {
			synchronized (terms[i]) {
				if (terms[i].get(vector) == null) {
					ExtractedTerm et = ExtractedTerm.newExtractedTerm(vector, indexes[i]);
					terms[i].put(et.term, et);
				}
			}
		}
		return true;
	}
}
