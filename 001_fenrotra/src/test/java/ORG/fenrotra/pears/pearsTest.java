/*
 * Loads books.ber once per suite into two databases in a temp directory: books, with title words,
 * title phrase and control number, and ihb, with holdings symbols. It opens books through pears
 * with an index map that turns attribute strings into index numbers. search returns the terms
 * found and the union of their records' numbers, or null when nothing matches, and it always reads
 * the static db. A case that points db at another database must restore it, because the other
 * cases share that field. The record handler cases run RecordHandler.main with -c choosing the
 * handler.
 */
package ORG.fenrotra.pears;

import ORG.fenrotra.Helpers;
import ORG.fenrotra.Newton.db.List;
import ORG.fenrotra.Newton.db.Term;
import ORG.fenrotra.RecordHandler.RecordHandler;
import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.BufferedBerStream;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.Bartlett.Bartlett;
import ORG.fenrotra.pears.util.ExtractIndexTerms;
import ORG.fenrotra.pears.util.IndexLoop;
import ORG.fenrotra.qparse.IndexMap;
import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.z39.Diagnostic1;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Searches, scans and record requests on a database the loader built from books.ber (four records:
 * 001 ocm00000001..4; 245 $a "Apple pie recipes", "Apple tree care", "Pie charts for pineapple
 * growers", "The care of pineapples"; 850 $a EDN, GLA, EDN, EDN), and the record handlers that read
 * pears databases.
 */
public class pearsTest extends TestCase
{
	/**
	 * Created by load and deleted by close, so it is valid only between the suite's setUp and
	 * tearDown.
	 */
	static File tmp;

	/** title words (index 1, rotated terms in 11), title phrase (2), control number (3) */
	static final String DESC = "[DB]\nName=books\nRecordIDIndex=3\n"
		+ "[TitleWords]\nIndex=1\nTagPath=245/1\nRoutine=ORG.fenrotra.pears.IndexRoutines.Words\nLeftHandTruncation=11\n"
		+ "[TitlePhrase]\nIndex=2\nTagPath=245/1\nRoutine=ORG.fenrotra.pears.IndexRoutines.Phrase\n"
		+ "[ControlNumber]\nIndex=3\nTagPath=1\nRoutine=ORG.fenrotra.pears.IndexRoutines.Phrase\n";
	/** the holdings symbols as index 1, as HandleWorldCat and FilterByHoldingsSymbol read them */
	static final String IHB = "[DB]\nName=ihb\n[Holdings]\nIndex=1\nTagPath=850/1\nRoutine=ORG.fenrotra.pears.IndexRoutines.Phrase\n";
	/**
	 * Plain and default searches go to index 1 (words). "u=4;s=1" goes to the phrase index 2, and
	 * "u=12" goes to the control number index 3.
	 */
	static final String MAP = "[map]\nMap*=default_search 1\nMap*=default_browse 1\nMap*=u=4 1\nMap*=u=4;s=1 2\nMap*=u=12 3\n";

	/**
	 * books and ihb are database paths without the ".pdb" suffix, and ber is the source file's
	 * path.
	 */
	static String books, ihb, ber;
	static pears db;

	/** the databases are loaded once for all the cases, and removed after them */
	public static Test suite()
	{
		return new TestSetup(new TestSuite(pearsTest.class)) {
			protected void setUp() throws Exception
			{
				load();
			}

			protected void tearDown()
			{
				close();
			}
		};
	}

	static void load() throws Exception
	{
		tmp = Helpers.tempDir();
		// books.ber must resolve to a file: URI, since new File(URI) rejects any other kind.
		ber = new File(pearsTest.class.getResource("/pears/books.ber").toURI()).getPath();
		books = load("books", DESC);
		ihb = load("ihb", IHB);
		db = open("[books]\ndbname=books\npdbFile=" + books + ".pdb\nIndexMap=map\n");
	}

	static String load(String name, String desc) throws Exception
	{
		return load(name, desc, records(ber));
	}

	/**
	 * Writes to tmp/name, so a repeated name replaces the earlier database.
	 */
	static String load(String name, String desc, java.util.List<BerString> recs) throws Exception
	{
		String path = new File(tmp, name).getPath();
		Bartlett b = Bartlett.newBartlett(path, new IniFile(new StringReader(desc)));
		for (BerString rec : recs)
			b.AddJustOneRecord(new DataDir(rec), rec);
		b.close();
		return path;
	}

	/**
	 * The section text must name its section [books], because open is always asked for "books". A
	 * failed open fails the caller.
	 */
	static pears open(String section) throws Exception
	{
		IniFile ini = new IniFile(new StringReader(section + MAP));
		pears p = new pears();
		p.setIndexMap(new IndexMap(ini.getSection("map")));
		assertTrue(p.open(ini, "books"));
		return p;
	}

	static void close()
	{
		db.close();
		Helpers.delete(tmp);
	}

	/**
	 * Reads until the stream throws EOFException, which marks the end of the file.
	 */
	static java.util.List<BerString> records(String file) throws Exception
	{
		java.util.List<BerString> recs = new ArrayList<BerString>();
		BufferedBerStream in = new BufferedBerStream(file);
		try {
			while (true)
				recs.add(in.readBerString());
		} catch (EOFException e) {
			in.close();
		}
		return recs;
	}

	/**
	 * substring(3) drops the "ocm" of each control number: "ocm00000001" becomes "00000001".
	 */
	static String controlNumbers(String file) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		for (BerString rec : records(file))
			sb.append(new DataDir(rec).find(1).getString().substring(3)).append(' ');
		return sb.toString().trim();
	}

	/** the terms found, and the records they are posted to */
	static String search(String term, String attributes) throws Exception, Diagnostic1
	{
		Object[] found = (Object[]) db.findTerm(term, attributes, null);
		if (found == null)
			return null;
		TreeSet<Integer> recnos = new TreeSet<Integer>();
		String[] terms = new String[found.length];
		for (int i = 0; i < found.length; i++) {
			terms[i] = found[i].toString();
			List list = db.getList((Term) found[i]);
			for (int r; (r = list.nextRecno()) != -1;)
				recnos.add(r);
		}
		return Arrays.toString(terms) + " " + recnos;
	}

	public void testWordSearchGetsItsRecords() throws Exception, Diagnostic1
	{
		assertEquals("[apple] [1, 2]", search("apple", "u=4"));
		assertEquals("ocm00000002", new DataDir(db.getRecord(2, null, null)).find(1).getString());
	}

	public void testPhraseSearchMatchesTheWholeTitle() throws Exception, Diagnostic1
	{
		assertEquals("[apple tree care] [2]", search("apple tree care", "u=4;s=1"));
		assertNull(search("apple tree", "u=4;s=1"));
	}

	public void testTruncatedSearches() throws Exception, Diagnostic1
	{
		// t=1 truncates on the right ("pi" finds pie, pineapple, pineapples), t=2 on the left
		// ("apple" finds apple, pineapple), and t=3 on both sides ("eappl").
		assertEquals("[pie, pineapple, pineapples] [1, 3, 4]", search("pi", "u=4;t=1"));
		assertEquals("[apple, pineapple] [1, 2, 3]", search("apple", "u=4;t=2"));
		assertEquals("[pineapple, pineapples] [3, 4]", search("eappl", "u=4;t=3"));
	}

	public void testRelationSearches() throws Exception, Diagnostic1
	{
		// r=5 gives every word after "pie". r=1 gives the words before "g", listed from the
		// nearest down. r=7 with "care for" gives the words from care up to for.
		assertEquals("[pineapple, pineapples, recipes, the, tree] [1, 2, 3, 4]", search("pie", "u=4;r=5"));
		assertEquals("[for, charts, care, apple] [1, 2, 3, 4]", search("g", "u=4;r=1"));
		assertEquals("[care, charts, for] [2, 3, 4]", search("care for", "u=4;r=7"));
	}

	public void testRelationSearchesPastEitherEndFindNothing() throws Exception, Diagnostic1
	{
		assertNull(search("zebra", "u=4;r=5"));
		assertNull(search("a", "u=4;r=1"));
	}

	public void testSynonymsFindVariants() throws Exception, Diagnostic1
	{
		// The synonyms section makes "pineapple" also find "apple". t=100 leaves the term
		// untruncated, which substitution needs.
		pears p = open("[books]\ndbname=books\npdbFile=" + books + ".pdb\nIndexMap=map\n[synonyms]\npineapple=apple\n");
		Object[] found = (Object[]) p.findTerm("pineapple", "u=4;t=100", null); // substitutes only without truncation
		assertEquals("[apple, pineapple]", Arrays.toString(found));
		p.close();
	}

	public void testLeftTruncationFindsWordsThatSplitAnIndexNode() throws Exception, Diagnostic1
	{
		// One hundred one-word titles in 1024-byte blocks spread the index over several nodes.
		// Each word must still be found by left truncation and posted to its own record i + 1. The
		// replace drops the RecordIDIndex setting, since these records have no field 1.
		java.util.List<BerString> recs = new ArrayList<BerString>();
		for (int i = 0; i < 100; i++) {
			DataDir rec = new DataDir(0, 1);
			rec.add(245, 2).addUTF(1, 2, "word" + i + "x");
			recs.add(new BerString(rec));
		}
		String many = load("many", DESC.replace("RecordIDIndex=3", "blocksize=1024"), recs);
		// The shared db is swapped out so that search reads the new database, and it is restored
		// in finally even if an assertion fails.
		pears p = db;
		db = open("[books]\ndbname=many\npdbFile=" + many + ".pdb\nIndexMap=map\n");
		try {
			for (int i = 0; i < 100; i++)
				assertEquals("[word" + i + "x] [" + (i + 1) + "]", search("word" + i + "x", "u=4;t=2"));
		} finally {
			db.close();
			db = p;
		}
	}

	public void testDiagnostics() throws Exception
	{
		try {
			db.findTerm("tree care", "u=4;s=1;t=2", null); // the phrase index keeps no rotated terms
			fail();
		} catch (Diagnostic1 d) {
			assertEquals(123, d.condition);
		}
	}

	public void testScanStaysInItsIndex() throws Exception, Diagnostic1
	{
		// A forward scan from "c" lands on "care", which is posted to 2 records, and a backward
		// scan from "cb" also lands on "care". Nothing comes before "apple" or after "tree", so
		// scanning never crosses into another index.
		Term t = db.browseTerm("c", "u=4", 'f');
		assertEquals("care", t.toString());
		assertEquals(2, t.getPostings());
		assertEquals("charts", t.nextTerm(null).toString());
		assertEquals("apple", t.prevTerm(null).toString());
		assertNull(t.prevTerm(null).prevTerm(null));
		assertEquals("care", db.browseTerm("cb", "u=4", 'p').toString());
		assertNull(db.browseTerm("tree", "u=4", 'f').nextTerm(null));
	}

	public void testIndexLoopFromAStartIndex() throws Exception
	{
		// IndexLoop runs in its own process with its console output collected in tmp/console.txt.
		// Index 3 holds the four control numbers.
		Helpers.runMain(tmp, IndexLoop.class, books, "-i3");
		String report = new String(Files.readAllBytes(new File(tmp, "console.txt").toPath()), "UTF-8");
		assertTrue(report, report.contains("Collecting information for index 3\n4 terms found"));
		assertTrue(report, report.contains("ending successfully"));
	}

	public void testExtractIndexTermsWritesTheTermsWithOnePosting() throws Exception
	{
		// Each entry in the terms file is a UTF string, an int length and that many bytes, which
		// are skipped. "apple tree care" is posted once and so is written; "apple" is posted twice
		// and is not.
		Helpers.runMain(tmp, ExtractIndexTerms.class, books + ".pdb"); // regions of 16384 bytes
		java.util.List<String> terms = new ArrayList<String>();
		DataInputStream in = new DataInputStream(new FileInputStream(new File(tmp, "terms")));
		while (in.available() > 0) {
			terms.add(in.readUTF());
			in.skipBytes(in.readInt());
		}
		in.close();
		assertTrue(terms.toString(), terms.contains("apple tree care") && !terms.contains("apple"));
	}

	public void testHandlePDBReadsBackTheLoadedRecords() throws Exception
	{
		String out = new File(tmp, "all.ber").getPath();
		// The PDB handler must write the stored records back byte for byte as books.ber holds
		// them.
		RecordHandler.main(new String[] { "-cPDB", "-i" + books + ".pdb", "-o" + out });
		assertEquals(Arrays.toString(Files.readAllBytes(new File(ber).toPath())),
			Arrays.toString(Files.readAllBytes(new File(out).toPath())));
	}

	public void testHoldingsSymbolSelectsRecords() throws Exception
	{
		File ini = new File(tmp, "holdings.ini");
		// Records 1, 3 and 4 have the holdings symbol EDN, and the lowercase "edn" selects them in
		// both handlers.
		Files.write(ini.toPath(), (DESC + "[HandlePDB]\nfilterClass=ORG.fenrotra.RecordHandler.FilterByHoldingsSymbol\n"
			+ "[FilterByHoldingsSymbol]\nIHBPDBFile=" + ihb + ".pdb\nHoldingsSymbols=edn\n"
			+ "[HandleWorldCat]\nIHBFile=" + ihb + ".pdb\nInstitutionSymbols=edn\n").getBytes("UTF-8"));
		String filtered = new File(tmp, "filtered.ber").getPath();
		String worldcat = new File(tmp, "worldcat.ber").getPath();
		RecordHandler.main(new String[] { "-cPDB", "-d" + ini, "-i" + books + ".pdb", "-o" + filtered });
		RecordHandler.main(new String[] { "-cWorldCat", "-d" + ini, "-i" + books + ".pdb", "-o" + worldcat });
		assertEquals("00000001 00000003 00000004", controlNumbers(filtered));
		assertEquals("00000004 00000003 00000001", controlNumbers(worldcat)); // in the postings' order
	}

	public void testPicaRecordsListIndexTermsThenTheRecord() throws Exception
	{
		File desc = new File(tmp, "pica.ini");
		Files.write(desc.toPath(), DESC.getBytes("UTF-8"));
		String out = new File(tmp, "out.pica").getPath();
		// The Pica handler reads books.ber directly with DESC. Each record's terms come first, as
		// 101, 102 and 103 lines for indexes 1, 2 and 3, and then a 900 line.
		RecordHandler.main(new String[] { "-cPica", "-fbm", "-d" + desc, "-i" + ber, "-o" + out });
		String pica = new String(Files.readAllBytes(new File(out).toPath()), "ISO-8859-1");
		assertTrue(pica, pica.startsWith("101 "));
		assertTrue(pica, pica.contains("101 recipes\n"));
		assertTrue(pica, pica.contains("102 apple pie recipes\n103 ocm00000001\n900 "));
		// Splitting with limit -1 keeps empty trailing pieces, so the count is the number of 900
		// lines: one for each of the four records.
		assertEquals(4, pica.split("\n900 ", -1).length - 1);
	}
}
