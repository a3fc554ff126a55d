/*
 * Lists the longest records of one .pdb database. The constructor parses the arguments, sizes the
 * table and opens the file set. run walks every record through the header file and keeps up to
 * numRecs of them in record, longest first. It then prints each kept record as a DataDir, followed
 * by each one's length.
 */
package ORG.fenrotra.pears.util;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.Version;

import java.io.IOException;
import java.util.Date;

public class BiggestRecords {
	FastIteratingHashMap files = new FastIteratingHashMap();
	BerString[] record;
	FileSet fs = null;
	int numRecs = 10;
	String dbname = null;

	public BiggestRecords(String[] args) {
		// Must run before the table is allocated, because it sets numRecs and dbname.
		GetArgs(args);
		record = new BerString[numRecs + 1];
		OpenFiles("r");
		fs = (FileSet) files.get(new Integer(0));
	}

	public static void main(String[] args) throws Exception {
		BiggestRecords b = new BiggestRecords(args);
		b.run();
	}

	public void run() throws Exception {
		Date now = new Date();
		System.out.println("\nPears Version: " + Version.version);
		System.out.println("\nBiggestRecords run starting on " + now);

		// getNextRecord(0) gives the first record, after the description in record 0.
		for (BerString rec = fs.hedr.getNextRecord(0); rec != null; rec = fs.hedr.getNextBerRecord()) {
			int len = rec.record().length;
			// An empty last slot means the table is not yet full, so every record is inserted.
			if (record[numRecs - 1] == null) {
				int which;
				// Finds the last filled slot. For example, with lengths 5 then 9: 5 lands in slot
				// 0; for 9, which starts at 0, 9 > 5 shifts 5 to slot 1, and 9 goes in slot 0.
				for (which = numRecs - 1; which >= 0 && record[which] == null; --which)
					;
				// while the table fills, a record also goes in at its place by length
				for (; which >= 0 && len > record[which].record().length; --which)
					record[which + 1] = record[which];
				record[which + 1] = rec;
				continue;
			}
			// Once the table is full, only a record longer than the shortest kept one gets in.
			// Shifting from numRecs-2 overwrites that shortest record, dropping it. A record of
			// equal length is placed after the existing ones.
			if (len > record[numRecs - 1].record().length) {
				int which;
				for (which = numRecs - 2; which >= 0
						&& len > record[which].record().length; --which)
					record[which + 1] = record[which];
				record[which + 1] = rec;
			}
		}
		int which;
		// the database may hold fewer records than numRecs
		for (which = 0; which < numRecs && record[which] != null; ++which)
			System.out.println(new DataDir(record[which]));
		for (which = 0; which < numRecs && record[which] != null; ++which)
			System.out.println("length=" + record[which].record().length);
	}

	private void GetArgs(String[] args) {
		System.out.println("\nArguments:");
		if (args.length == 0) {
			System.out.println("\tnone!");
			usage();
		}
		for (int i = 0; i < args.length; ++i) {
			System.out.println("\t" + args[i]);
			switch (args[i].charAt(0)) {
				case '-' :
					String value = args[i].substring(1);
					if (value.startsWith("n")) {
						// Reads the digits after "-n", so "-n25" gives 25. A non-numeric value
						// throws NumberFormatException.
						numRecs = Integer.parseInt(args[i].substring(2));
					} else
					// unrecognized option
					{
						usage();
					}
					break;
				default :
					// Any argument without a dash is the database name, and the last one wins. The
					// ".pdb" suffix is stripped because OpenFiles appends it.
					dbname = args[i];
					if (dbname.endsWith(".pdb"))
						dbname = dbname.substring(0, dbname.length() - 4);
					break;
			}
			;
		}
		System.out.println("");
	}

	private void OpenFiles(String mode) {
		int cacheSize = -1;

		String filename = dbname + ".pdb";
		try {
			// The set is stored under both key 0 and the file name; the constructor reads key 0.
			FileSet fs = new FileSet(0, filename, mode, -1, null, true, false);
			files.put(new Integer(0), fs);
			files.put(filename, fs);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Could not open file set.\n");
			System.exit(16);
		}
	}

	private void usage() {
		System.out
			.println("\nusage: java validate <dbname> [-count] [-records] [-index] [-data] [-iniinifile]\n"
				+ "[-postings] [-regions] [-all] [-fj]\n"
				+ "\t-count    means validate the record count\n"
				+ "\t-records  means validate the records and implies -count\n"
				+ "\t-index    means validate the index structure\n"
				+ "\t-data     means validate the data for each index term and \n"
				+ "\t\timplies -index\n"
				+ "\t-iniifile means validate the database with multiple files using inifile \n"
				+ "\t-postings means validate the postings list for each term and \n"
				+ "\t\timplies -data\n"
				+ "\t-all      means validate everything (e.g. -records -postings)\n"
				+ "\t-fj       means to use the database journal\n"
				+ "\nIn the absence of specific validation instructions, nothing will be \n"
				+ "validated");

		// Ends the process with status 16, so the callers never continue.
		System.exit(16);
	}
}
