package ORG.fenrotra.pears.util;

import ORG.fenrotra.TempDirTestCase;

import java.io.File;
import java.util.BitSet;

/**
 * A postings list kept as a term of a BTreeDictionary: inserted, partly deleted, and read back
 * after each reopening.
 */
public class MappedPostingsListTest extends TempDirTestCase {
	static final int N = 3000;

	static BTreeDictionary open(String name) {
		BTreeDictionary btd = new BTreeDictionary(name, 4096);
		btd.setSerializeData(false);
		btd.get(""); // opens the files
		return btd;
	}

	static MappedPostingsList list(BTreeDictionary btd) throws Exception {
		MappedPostingsList list = new MappedPostingsList(btd.fs.post);
		// small maps go out to the postings file too
		list.setMaxReturnableFragmentSize(20);
		Term term = btd.getTerm("t", 1);
		list.reset(term.getData(), term.getPostings());
		term.free();
		return list;
	}

	static void save(BTreeDictionary btd, MappedPostingsList list) throws Exception {
		btd.put("t", 1, list.getPostings(), list.save());
		btd.commit();
		btd.close();
	}

	/** Checks that the list holds exactly the record IDs 1..N not divisible by skip. */
	static void check(MappedPostingsList list, int skip) throws Exception {
		BitSet expected = new BitSet();
		for (int id = 1; id <= N; id++)
			if (skip == 0 || id % skip != 0)
				expected.set(id);
		BitSet found = new BitSet();
		for (PostingsEntry e; (e = list.getNextEntry(false)) != null; )
			found.set(e.getRecordID());
		assertEquals(expected, found);
		assertEquals(expected.cardinality(), list.getPostings());
	}

	/** The database of that name, its list holding the IDs 1 to N, saved and opened again. */
	private BTreeDictionary filled(String name) throws Exception {
		BTreeDictionary btd = open(name);
		MappedPostingsList list = new MappedPostingsList(btd.fs.post);
		list.setMaxReturnableFragmentSize(20);
		for (int id = 1; id <= N; id++)
			list.add(id, null);
		save(btd, list);
		return open(name);
	}

	public void testInsertDeleteReopen() throws Exception {
		String name = new File(tmp, "postings").getPath();
		BTreeDictionary btd = filled(name);
		MappedPostingsList list = list(btd);
		check(list, 0);
		list = list(btd);
		for (int id = 3; id <= N; id += 3)
			list.delete(id);
		save(btd, list);

		btd = open(name);
		check(list(btd), 3);
		btd.close();
	}

	public void testValidateKeepsUnsavedDeletions() throws Exception {
		String name = new File(tmp, "postings").getPath();
		BTreeDictionary btd = filled(name);
		MappedPostingsList list = list(btd);
		for (int id = 3; id <= N; id += 3)
			list.delete(id);
		list.validate();
		save(btd, list);

		btd = open(name);
		check(list(btd), 3);
		btd.close();
	}
}
