/*
 * Loads the tab-separated ddc21 classes into a pears database once per suite, has Correlate weight
 * the terms, and writes an ini that opens the result with an index map. The cases then read the
 * stored weights through pears' data routines and check Classifier's ranked output.
 * loadAndCorrelate fills the static tmp and ini that both cases read, and the suite's tearDown
 * deletes tmp after them. Correlate runs through Helpers.runMain, which returns its exit status.
 */
package ORG.fenrotra.pears.SmartReplacement;

import ORG.fenrotra.Helpers;
import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.Newton.db.List;
import ORG.fenrotra.Newton.db.Term;
import ORG.fenrotra.pears.Bartlett.Bartlett;
import ORG.fenrotra.pears.pears;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.qparse.IndexMap;
import ORG.fenrotra.util.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * The ddc21 classes of dbdesc/ddc21.txt loaded with dbdesc/ddc21desc.ini and weighted by Correlate
 * (its own process: it ends with System.exit); then classified against.
 */
public class SmartReplacementTest extends TestCase {
	/**
	 * Set by loadAndCorrelate before any case runs; the cases only read them.
	 */
	static File tmp, ini;

	/** the database is loaded and weighted once for both cases, and removed after them */
	public static Test suite() {
		return new TestSetup(new TestSuite(SmartReplacementTest.class)) {
			protected void setUp() throws Exception {
				loadAndCorrelate();
			}

			protected void tearDown() {
				Helpers.delete(tmp);
			}
		};
	}

	static void loadAndCorrelate() throws Exception {
		tmp = Helpers.tempDir();
		Bartlett b = Bartlett.newBartlett(new File(tmp, "marc").getPath(), new IniFile("dbdesc/ddc21desc.ini"));
		BufferedReader in = new BufferedReader(new FileReader("dbdesc/ddc21.txt"));
		// The first line of ddc21.txt is skipped as a header.
		in.readLine();
		for (String line; (line = in.readLine()) != null;) {
			String[] f = line.split("\t");
			DataDir rec = new DataDir(0, 2);
			// The first four tab fields go, in order, into subfield 1 of tags 18, 21, 25 and 30. A
			// line with fewer than four fields throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < 4; i++)
				rec.add(new int[] {18, 21, 25, 30}[i], 2).add(1, 2, f[i]);
			BerString ber = new BerString(rec);
			b.AddJustOneRecord(new DataDir(ber), ber);
		}
		in.close();
		b.close();
		// An exit status other than 0 fails the suite's setup, so neither case runs.
		assertEquals(0, Helpers.runMain(tmp, Correlate.class, "marc"));
		ini = new File(tmp, "ddc21.ini");
		FileWriter w = new FileWriter(ini);
		// The index map sends the attribute string "u=1" to index 1, which findTerm and the
		// Classifier use.
		w.write("[database]\ndbname=ddc21\npdbFile=" + new File(tmp, "marc.pdb").getPath()
			+ "\nIndexMap=map\n[map]\nMap*=u=1 1\n");
		w.close();
	}

	/**
	 * "bird" is first posted to record 3. Its data holds the term weight and the record's sum of
	 * squares in thousandths, so 1.386 reads back as 1386. The sum is allowed to be off by 2 for
	 * rounding.
	 */
	public void testCorrelateWritesEachWordsWeightAndTheRecordsSumOfSquares() throws Exception, Throwable {
		IniFile open = new IniFile(ini.getPath());
		pears db = new pears();
		db.setIndexMap(new IndexMap(open.getSection("map")));
		db.open(open, "database");
		Term bird = ((Term[]) db.findTerm("bird", "u=1", null))[0];
		List list = db.getList(bird);
		assertEquals(3, list.nextRecno());
		Pointer data = new Pointer(list.nextRestrictor());
		// "bird" is 4 of the 4 most frequent words of 598 and posted once in 4 records:
		// (0.5 + 0.5 * 4/4) * ln(4/1) = 1.386
		assertEquals(1386, db.dataRoutines.getRoutine(3, 1, new Integer(1)).getValue(data));
		// 7 more words, once each: (0.5 + 0.5 * 1/4) * ln 4 = 0.866; 1.386^2 + 7 * 0.866^2 = 7.177
		assertEquals(7177, db.dataRoutines.getRoutine(0, 1, new Integer(1)).getValue(data), 2);
		db.close();
	}

	/**
	 * Skips any leading output up to the first ranked line, which starts "12345". Two lines
	 * follow: the birds class c598 ranked first, then museum science c069, then a "Query vector"
	 * header. The vector holds a row for "bird" whose four columns are 0.
	 */
	public void testClassifierRanksTheClosestClassFirst() throws Exception, Throwable {
		String text = Helpers.stdout(Classifier.class, "-i" + ini.getPath(), "-tBirds and bird watching in the museums", "-ft");
		String[] lines = text.split("\n");
		int i = 0;
		while (!lines[i].startsWith("12345"))
			i++;
		assertTrue(lines[i], lines[i].matches("12345     \\.[0-9]{3} c598 598 Birds"));
		assertTrue(lines[i + 1], lines[i + 1].matches("12345     \\.[0-9]{3} c069 069 Museum science"));
		assertEquals("Query vector", lines[i + 2]);
		assertTrue(text, text.contains("0\t0\t0\t0\tbird\n"));
	}

	/**
	 * -n1 keeps the ranking to a single class line.
	 */
	public void testClassifierListsOnlyTheClassesAskedFor() throws Exception, Throwable {
		String text = Helpers.stdout(Classifier.class, "-i" + ini.getPath(), "-tBirds and bird watching in the museums", "-ft", "-n1");
		int classes = 0;
		for (String line : text.split("\n"))
			if (line.startsWith("12345"))
				classes++;
		assertEquals(text, 1, classes);
	}
}
