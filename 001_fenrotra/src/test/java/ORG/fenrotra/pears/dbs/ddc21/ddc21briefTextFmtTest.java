/*
 * Formats class records with a score in tag 992 through ddc21briefTextFmt, one record or an array
 * at a time, and checks the single line each yields.
 */
package ORG.fenrotra.pears.dbs.ddc21;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;

import junit.framework.TestCase;

/**
 * The ranked line of a ddc21 class record: score, id, class number and (below a score of 1000)
 * the heading.
 */
public class ddc21briefTextFmtTest extends TestCase {
	/**
	 * The class number goes in 18 and the id in 21. Field 25 holds "other" in subfield 2 and the
	 * heading in subfield 1, and only the heading appears in the line.
	 */
	static BerString record(int score) {
		DataDir rec = new DataDir(0, 2);
		rec.add(18, 2).add(1, 2, "516.3");
		rec.add(21, 2).add(1, 2, "c516.3");
		DataDir heading = rec.add(25, 2);
		heading.add(2, 2, "other");
		heading.add(1, 2, "Analytic geometry");
		rec.add(992, 2, score);
		return new BerString(rec);
	}

	/**
	 * The score is printed in thousandths: 42 reads ".042", 7 reads ".007" and 1005 reads "1.005".
	 * At 1005 the heading is left off.
	 */
	public void testScoreIdNumberAndHeading() {
		ddc21briefTextFmt fmt = new ddc21briefTextFmt();
		assertEquals("12345     .042 c516.3 516.3 Analytic geometry\n",
			new DataDir(fmt.doFormat(new DataDir(record(42)))).getString());
		BerString[] lines = fmt.doFormat(new BerString[] {record(7), record(1005)});
		assertEquals("12345     .007 c516.3 516.3 Analytic geometry\n", new DataDir(lines[0]).getString());
		assertEquals("12345    1.005 c516.3 516.3\n", new DataDir(lines[1]).getString());
	}
}
