/*
 * Reads the first four BER records from marc.ber, builds a DataDir for each one and passes the
 * record with its directory to a Bartlett made for "marc" from an ini description. test1 and test2
 * differ only in the ini file they load, marcdesc.ini or marc3desc.ini.
 */
import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.BufferedBerStream;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.Bartlett.Bartlett;
import ORG.fenrotra.util.IniFile;

import java.io.FileNotFoundException;
import java.io.IOException;

public class TestEmbeddedBartlett {

	public static void main(String[] args) {
		int testNum = 1;
		// The first character of the argument is dropped before parsing, so "-2" selects test2; a
		// number other than 1 or 2 runs nothing.
		if (args.length == 1)
			testNum = Integer.parseInt(args[0].substring(1));
		switch (testNum) {
			case 1: test1(); break;
			case 2: test2(); break;
			default: break;
		}
	}

	static void test1() {
		BufferedBerStream berStream;
		IniFile inifile;
		try {
			berStream = new BufferedBerStream("marc.ber");
			inifile = new IniFile("marcdesc.ini");
		}
		catch (java.io.FileNotFoundException e) {
			// The null assignments keep the variables definitely assigned for the compiler, since
			// it cannot see that System.exit does not return.
			berStream = null;
			inifile = null;
			e.printStackTrace();
			System.exit(16);
		}
		catch (java.io.IOException e) {
			berStream = null;
			inifile = null;
			e.printStackTrace();
			System.exit(16);
		}
		Bartlett bartlett;
		try {
			bartlett = Bartlett.newBartlett("marc", inifile);
		}
		catch (Exception e) {
			bartlett = null;
			e.printStackTrace();
			System.exit(16);
		}

		try {
			for (int i = 0; i < 4; i++) {
				BerString rec = berStream.readBerString();
				DataDir dir = new DataDir(rec);
				bartlett.AddJustOneRecord(dir, rec);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs even when reading a record throws partway through the four, so the Bartlett is
			// always closed after the loop starts.
			bartlett.close();
		}
	}

	static void test2() {
		BufferedBerStream berStream;
		IniFile inifile;
		try {
			berStream = new BufferedBerStream("marc.ber");
			inifile = new IniFile("marc3desc.ini");
		}
		catch (java.io.FileNotFoundException e) {
			berStream = null;
			inifile = null;
			e.printStackTrace();
			System.exit(16);
		}
		catch (java.io.IOException e) {
			berStream = null;
			inifile = null;
			e.printStackTrace();
			System.exit(16);
		}
		Bartlett bartlett;
		try {
			bartlett = Bartlett.newBartlett("marc", inifile);
		}
		catch (Exception e) {
			bartlett = null;
			e.printStackTrace();
			System.exit(16);
		}

		try {
			for (int i = 0; i < 4; i++) {
				BerString rec = berStream.readBerString();
				DataDir dir = new DataDir(rec);
				bartlett.AddJustOneRecord(dir, rec);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			bartlett.close();
		}
	}

}
