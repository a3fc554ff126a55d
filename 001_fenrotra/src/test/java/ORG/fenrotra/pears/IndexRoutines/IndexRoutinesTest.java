/*
 * Extracts terms with the index routines in two ways. One way writes a text file and a one-section
 * ini into the temp directory and captures what IndexRoutines' main prints for them, with -i
 * naming the lines and -d the ini; output is checked by substrings such as "fox=fox/1". The other
 * builds a DBDesc from an in-memory description and runs RecordIndexer.IndexRecord on a hand-built
 * record, then counts its NIPs or term collections. Description listing is checked through
 * DBDesc.toString.
 */
package ORG.fenrotra.pears.IndexRoutines;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.LinkedList;

import ORG.fenrotra.Helpers;
import ORG.fenrotra.TempDirTestCase;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.DBDesc;
import ORG.fenrotra.pears.util.RecordIndexer;
import ORG.fenrotra.util.IniFile;

/**
 * Term extraction by the index routines: each line of a file through IndexRoutines' main, and a
 * record through RecordIndexer as the loader runs it.
 */
public class IndexRoutinesTest extends TempDirTestCase {
	/**
	 * Overwrites any earlier file of the same name in tmp and returns its path.
	 */
	String write(String name, String text) throws Exception {
		File f = new File(tmp, name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	String run(String routine) throws Exception {
		return run(routine, "The Quick brown fox\n");
	}

	String run(String routine, String text) throws Exception {
		String lines = write("lines.txt", text);
		// The ini is named after the routine and holds only an [Index] section naming the routine
		// class.
		String ini = write(routine + ".ini", "[Index]\nroutine=ORG.fenrotra.pears.IndexRoutines." + routine + "\n");
		return Helpers.stdout(IndexRoutines.class, "-i" + lines, "-d" + ini);
	}

	public void testWordsAndPhraseFromEachLine() throws Exception {
		String words = run("Words");
		for (String w : new String[] {"the=the/1", "quick=quick/1", "brown=brown/1", "fox=fox/1"})
			assertTrue(words, words.contains(w));
		String phrase = run("Phrase");
		assertTrue(phrase, phrase.contains("the quick brown fox=the quick brown fox/1"));
	}

	/**
	 * stripHTML removes the <b> tags but keeps the hyphen named by collapse, so "well-known" stays
	 * one piece. Two spaces are left where each tag stood.
	 */
	public void testPhraseStripsTagsButKeepsTheTextAfterACollapseCharacter() throws Exception {
		String lines = write("lines.txt", "well-known <b>fox</b> tales\n");
		String ini = write("phrase.ini", "[Index]\nroutine=ORG.fenrotra.pears.IndexRoutines.Phrase\nstripHTML=true\ncollapse=-\n");
		String phrase = Helpers.stdout(IndexRoutines.class, "-i" + lines, "-d" + ini);
		assertTrue(phrase, phrase.contains("=well-known  fox  tales/1"));
	}

	/**
	 * The output is split at each newline followed by "{", so out[1] and out[2] hold the terms of
	 * the first and second input lines. "c1990-1993." gives all four years. "[1985?] 12345" gives
	 * 1985 but nothing from the five-digit number.
	 */
	public void testYearRangeAddsTheYearsBetweenTwoPublicationYears() throws Exception {
		String[] out = run("YearRange", "published c1990-1993.\n[1985?] 12345\n").split("\n\\{");
		for (String y : new String[] {"1990", "1991", "1992", "1993"})
			assertTrue(out[1], out[1].contains("=" + y + "/1,"));
		assertTrue(out[2], out[2].contains("=1985/1,") && !out[2].contains("1234"));
	}

	/**
	 * 260 gives the five years 1990 to 1994. The 1992 of 500 repeats one of them, so it adds no
	 * sixth NIP.
	 */
	public void testYearRangeGivesAYearFoundAgainInALaterFieldOnce() throws Exception {
		DBDesc desc = new DBDesc(new IniFile(new StringReader(
			"[DB]\nName=t\nRecordIDIndex=1\n\n[Year]\nIndex=1\nTagPath=260\nTagPath2=500\n"
			+ "Routine=ORG.fenrotra.pears.IndexRoutines.YearRange\n")));
		DataDir rec = new DataDir(0, 2);
		rec.add(260, 2, "c1990-1994.");
		rec.add(500, 2, "Reprinted 1992.");
		RecordIndexer indexer = new RecordIndexer(desc, null);
		indexer.IndexRecord(rec);
		assertEquals(5, indexer.getNumNips());
	}

	/**
	 * With dontDeduplicate the list keeps all five words, "the" twice, while the hashtable keyed
	 * by term holds the four distinct ones.
	 */
	public void testRecordIndexerKeepsDuplicateTermsInTheTermsList() throws Exception {
		DBDesc desc = new DBDesc(new IniFile(new StringReader(
			"[DB]\nName=t\nRecordIDIndex=1\n\n[Title]\nIndex=1\nTagPath=245\n"
			+ "Routine=ORG.fenrotra.pears.IndexRoutines.Words\ndontDeduplicate=true\n")));
		DataDir rec = new DataDir(0, 2);
		rec.add(245, 2, "the cat and the hat");
		RecordIndexer indexer = new RecordIndexer(desc, null);
		indexer.IndexRecord(rec);
		assertEquals(5, ((LinkedList) indexer.termsLists.get(new Integer(1))).size());
		assertEquals(4, ((Hashtable) indexer.terms.get(new Integer(1))).size());
	}

	/**
	 * The listing names the second rule [Rule2], not [Sub]. Its TagPath=245/a is shown in the
	 * pattern form "TagPath*=/245/a" beside the bare 245 of the first rule.
	 */
	public void testDescriptionWithAPatternBesideABareTagPath() throws Exception {
		DBDesc desc = new DBDesc(new IniFile(new StringReader(
			"[DB]\nName=t\n\n[Title]\nIndex=1\nTagPath=245\nRoutine=ORG.fenrotra.pears.IndexRoutines.Words\n"
			+ "\n[Sub]\nIndex=2\nTagPath=245/a\nRoutine=ORG.fenrotra.pears.IndexRoutines.Words\n")));
		String listing = desc.toString();
		assertTrue(listing, listing.contains("[Rule2]\nIndex=2\nRoutine=ORG.fenrotra.pears.IndexRoutines.Words\nTagPath*=/245/a\n"));
	}
}
