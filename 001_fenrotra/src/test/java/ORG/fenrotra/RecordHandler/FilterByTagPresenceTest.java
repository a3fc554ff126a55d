package ORG.fenrotra.RecordHandler;

import java.io.StringReader;

import junit.framework.TestCase;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.util.IniFile;

public class FilterByTagPresenceTest extends TestCase {

	/** A MARC-like record (100, then 245 with $a or $b) read back from its BER bytes. */
	private static DataDir record(int subfield245) {
		DataDir root = new DataDir(16383, 1);
		root.addUTF(0, 2, "nam a2200000 a 4500");
		root.add(100, 2).addUTF(1, 2, "Smith, John");
		DataDir title = root.add(245, 2);
		title.addUTF(0, 2, "10");
		title.addUTF(subfield245, 2, "A title");
		return new DataDir(new BerString(new BerString(root).record()));
	}

	public void testRequiredTagPathSeries() throws Exception {
		DataDirFilter filter = new FilterByTagPresence();
		filter.Init(new IniFile(new StringReader(
			"[RecordFilter]\nRequiredField1=245/1\nrequiredfield2=100\n")));
		assertTrue(filter.isKeeper(record(1)));
		assertFalse(filter.isKeeper(record(2)));	// no 245 $a
	}

	/** The authority-only filter drops a record without a 110 field. */
	public void testAuthorityOnlyFilterDropsRecordWithout110() throws Exception {
		assertFalse(new USMARCAuthorityOnlyFilter().isKeeper(MarcFiles.records("sample.mrc").get(0)));
	}
}
