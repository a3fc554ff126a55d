/*
 * Builds small databases in the temp directory from records assembled in memory, loads them
 * through Bartlett one at a time, then reopens the files for input to check record counts,
 * postings, stored records and data routine values. record makes each record, load writes the
 * records and closes the loader, open reads the resulting .pdb, and postings turns one term's
 * postings list into a sorted list of record IDs. Every load writes to the same tmp/db path, so
 * each case builds its own database and opens it only after load has closed the loader. Other
 * cases run RemoveFieldRecordModifier directly, the BiggestRecords report, and Bosc on a
 * hand-written NIP file.
 */
package ORG.fenrotra.pears.Bartlett;

import ORG.fenrotra.Helpers;
import ORG.fenrotra.TempDirTestCase;
import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.BiggestRecords;
import ORG.fenrotra.pears.util.Bosc;
import ORG.fenrotra.pears.util.DBDesc;
import ORG.fenrotra.pears.util.DataRoutine;
import ORG.fenrotra.pears.util.DataRules;
import ORG.fenrotra.pears.util.LoadedRules;
import ORG.fenrotra.pears.util.FileSet;
import ORG.fenrotra.pears.util.MappedPostingsList;
import ORG.fenrotra.pears.util.Nip;
import ORG.fenrotra.pears.util.NipInputFile;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.pears.util.PostingsEntry;
import ORG.fenrotra.pears.util.RemoveFieldRecordModifier;
import ORG.fenrotra.pears.util.Term;
import ORG.fenrotra.util.IniFile;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Loads MARC-like records into a pears database the way TestEmbeddedBartlett does, then reads
 * the postings back; and applies a NIP file with Bosc.
 */
public class BartlettTest extends TempDirTestCase {
	/** Words on the title ($a of 245) as index 1; the record ID (001) as index 2 */
	static final String DESC = "[DB]\nName=test\nblocksize=4096\nRecordIDIndex=2\n"
			+ "[Title]\nIndex=1\nTagPath=245/1\nRoutine=ORG.fenrotra.pears.IndexRoutines.Words\n"
			+ "[ID]\nIndex=2\nTagPath=1\nRoutine=ORG.fenrotra.pears.IndexRoutines.Phrase\n";

	/**
	 * The title goes in subfield 1 of field 245, which DESC's TagPath=245/1 reads for index 1, and
	 * the ID goes in field 1, read for index 2. Field 500 is added only when a note is given, so
	 * null leaves the record without it.
	 */
	static DataDir record(String id, String title, String note) {
		DataDir rec = new DataDir(0, 1);
		rec.addUTF(0, 2, "nam a22     a 4500");
		rec.addUTF(1, 2, id);
		DataDir f245 = rec.add(245, 2);
		f245.addUTF(0, 2, "10");
		f245.addUTF(1, 2, title);
		if (note != null) {
			DataDir f500 = rec.add(500, 2);
			f500.addUTF(0, 2, "  ");
			f500.addUTF(1, 2, note);
		}
		return rec;
	}

	/**
	 * Each record is encoded to a BerString and decoded back, so the loader gets both the parsed
	 * and the encoded form of the same bytes. The loader is closed in finally so its files are
	 * written out even if an add fails. The returned path has no extension; open adds ".pdb".
	 */
	String load(String desc, DataDir[] recs) throws Exception {
		String db = new File(tmp, "db").getPath();
		Bartlett b = Bartlett.newBartlett(db, new IniFile(new StringReader(desc)));
		try {
			for (DataDir rec : recs) {
				BerString ber = new BerString(rec);
				b.AddJustOneRecord(new DataDir(ber), ber);
			}
		} finally {
			b.close();
		}
		return db;
	}

	/**
	 * Returns the record IDs as a string such as "[1, 3]", or "[]" when the term is not in that
	 * index.
	 */
	static String postings(FileSet fs, String term, int indexID) throws Exception {
		Term t = fs.indx.getTerm(term, indexID);
		List<Integer> ids = new ArrayList<Integer>();
		if (t.isFound()) {
			MappedPostingsList list = new MappedPostingsList(fs.post);
			list.reset(t.getData(), t.getPostings());
			for (PostingsEntry e; (e = list.getNextEntry(false)) != null;)
				ids.add(e.getRecordID());
		}
		// The term is freed whether or not it was found.
		t.free();
		// a postings list runs from the highest record ID down
		Collections.sort(ids);
		return ids.toString();
	}

	/**
	 * Opens the .pdb written by load for input only; each caller closes the FileSet itself.
	 */
	static FileSet open(String db) throws Exception {
		return new FileSet(0, db + ".pdb", FileSet.INPUT, -1, null, false);
	}

	/**
	 * Record IDs follow load order: r1 is 1, r2 is 2 and r3 is 3. So "apple" (r1, r2) reads as [1,
	 * 2], and record 3 holds r3's ID.
	 */
	public void testLoadsRecordsAndPostsEachTerm() throws Exception {
		String db = load(DESC, new DataDir[] { record("r1", "Apple pie recipes", null),
				record("r2", "Apple tree care", null), record("r3", "Pie charts", null) });
		FileSet fs = open(db);
		assertEquals(3, fs.hedr.getNumRecs());
		assertEquals("[1, 2]", postings(fs, "apple", 1));
		assertEquals("[1, 3]", postings(fs, "pie", 1));
		assertEquals("[2]", postings(fs, "tree", 1));
		assertEquals("[3]", postings(fs, "charts", 1));
		assertEquals("[2]", postings(fs, "r2", 2));
		// "r2" is posted only in the ID index 2, never among the title words of index 1.
		assertEquals("[]", postings(fs, "r2", 1));
		assertEquals("r3", new DataDir(fs.hedr.ReadBerRecord(3)).find(1).getString());
		fs.close();
	}

	/**
	 * The modifier drops field 500 before indexing, so "dropped" is not posted even though
	 * TagPath2 names 500/1, and the stored record lacks the field.
	 */
	public void testRecordModifierRunsOnLoad() throws Exception {
		String desc = "[DB]\nName=test\nblocksize=4096\n"
				+ "RecordModifierClass=ORG.fenrotra.pears.util.RemoveFieldRecordModifier\n"
				+ "[RemoveFieldRecordModifier]\nremove=500\n"
				+ "[Words]\nIndex=1\nTagPath=245/1\nTagPath2=500/1\nRoutine=ORG.fenrotra.pears.IndexRoutines.Words\n";
		String db = load(desc, new DataDir[] { record("r1", "Kept title", "Dropped note") });
		FileSet fs = open(db);
		assertEquals("[1]", postings(fs, "kept", 1));
		assertEquals("[]", postings(fs, "dropped", 1));
		DataDir stored = new DataDir(fs.hedr.ReadBerRecord(1));
		assertNotNull(stored.find(245));
		assertNull(stored.find(500));
		fs.close();
	}

	/**
	 * With remove=500/1, both subfield-1 occurrences are removed, the added second note included.
	 * Only the subfield 0 of "  " is left, so the count is 1 and its field id is 0.
	 */
	public void testRemoveFieldRecordModifierRemovesEveryMatchingSubfield() throws Exception {
		RemoveFieldRecordModifier modifier = new RemoveFieldRecordModifier();
		modifier.init(new IniFile(new StringReader("[RemoveFieldRecordModifier]\nremove=500/1\n")));
		DataDir rec = record("r1", "Kept title", "First note");
		rec.find(500).addUTF(1, 2, "Second note");
		DataDir f500 = modifier.modify(rec).find(500);
		assertEquals(1, f500.count());
		assertEquals(0, f500.child().fldid());
	}

	/** a data routine whose value is the number of the record's terms in its index */
	public static class TermCount extends DataRoutine {
		public int getValue(DataDir dir, Hashtable terms) {
			return terms.size();
		}
	}

	/** a data routine whose value is the field id of the occurrence */
	public static class FieldId extends DataRoutine {
		public int getValue(DataDir dir, Hashtable terms) {
			return dir.fldid();
		}
	}

	/**
	 * The replace puts the OccurenceRoutine line into the Title section, right after its Routine
	 * line. DocRule1 adds a document-level routine for index 1. For "pie" in "Apple pie recipes",
	 * the document value is 3 (apple, pie, recipes), the occurrence value is 1 (subfield 1 of
	 * 245), and no term routine was configured.
	 */
	public void testDataRoutinesPutTheirValuesInEachPosting() throws Exception {
		String desc = DESC.replace("Words\n", "Words\nOccurenceRoutine=" + FieldId.class.getName() + "\n")
				+ "[DocRule1]\nIndex=1\nRoutine=" + TermCount.class.getName() + "\n";
		String db = load(desc, new DataDir[] { record("r1", "Apple pie recipes", null) });
		FileSet fs = open(db);
		LoadedRules rules = new LoadedRules(new DBDesc(fs.hedr.ReadByteRecord(0)).getDataRules());
		Term t = fs.indx.getTerm("pie", 1);
		MappedPostingsList list = new MappedPostingsList(fs.post);
		list.reset(t.getData(), t.getPostings());
		Pointer data = list.getNextEntry(false).getData();
		assertEquals(3, rules.getRoutine(DataRules.DOCUMENT, 1, 1).getValue(data));
		assertEquals(1, rules.getRoutine(DataRules.OCCURENCE, 1, 1).getValue(data));
		assertNull(rules.getRoutine(DataRules.TERM, 1, 1));
		t.free();
		fs.close();
	}

	/**
	 * With -n2 the report lists only the two longest records, longest first: r1 and then r3, while
	 * the short r2 is left out. "\r" is removed so the expected text matches whatever line
	 * separator the report uses.
	 */
	public void testBiggestRecordsListsTheLongestFirst() throws Exception {
		DataDir[] recs = { record("r1", "The longest title of the three", null), record("r2", "Short", null),
				record("r3", "A middling title", null) };
		String db = load(DESC, recs);
		String report = Helpers.stdout(BiggestRecords.class, db, "-n2");
		String lengths = report.substring(report.indexOf("length="));
		assertEquals("length=" + new BerString(recs[0]).record().length + "\nlength="
				+ new BerString(recs[2]).record().length + "\n", lengths.replace("\r", ""));
	}

	/**
	 * The four NIPs remove "apple" from record 1, insert "yak" into it, and then remove and insert
	 * "zebra" in the same record. The zebra pair cancels, so that term ends up with no posting.
	 */
	public void testBoscCancelsARemoveAndInsertOfOnePosting() throws Exception {
		String db = load(DESC, new DataDir[] { record("r1", "Apple", null) });
		File nips = new File(tmp, "nips");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(nips));
		// sorted as the loader sorts: index, term, record, remove before insert
		NipInputFile.write(out, new Nip("apple", 1, 1, 1, null, 'r'));
		NipInputFile.write(out, new Nip("yak", 1, 1, 1, null, 'i'));
		NipInputFile.write(out, new Nip("zebra", 1, 1, 1, null, 'r'));
		NipInputFile.write(out, new Nip("zebra", 1, 1, 1, null, 'i'));
		out.close();
		Bosc.main(new String[] { db, "-i" + nips.getPath() });
		FileSet fs = open(db);
		assertEquals("[]", postings(fs, "apple", 1));
		assertEquals("[1]", postings(fs, "yak", 1));
		assertEquals("[]", postings(fs, "zebra", 1));
		fs.close();
	}

	/**
	 * A NipFile under a folder that does not exist makes newBartlett throw FileNotFoundException.
	 * A later plain load at the same path must still produce a working one-record database.
	 */
	public void testANipFileThatCannotBeMadeLeavesTheDatabaseToLoad() throws Exception {
		String db = new File(tmp, "db").getPath();
		String nips = new File(tmp, "no/such/folder/nips").getPath();
		try {
			Bartlett.newBartlett(db, new IniFile(new StringReader(DESC + "[Bartlett]\nNipFile=" + nips + "\n")));
			fail();
		} catch (FileNotFoundException e) {
		}
		load(DESC, new DataDir[] { record("r1", "Apple pie recipes", null) });
		FileSet fs = open(db);
		assertEquals(1, fs.hedr.getNumRecs());
		assertEquals("[1]", postings(fs, "apple", 1));
		fs.close();
	}
}
