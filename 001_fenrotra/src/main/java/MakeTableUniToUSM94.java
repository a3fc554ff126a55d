import java.io.BufferedReader;
import java.io.FileReader;

// Combines the Unicode to MARC-8 conversion tables (Arabic, Cyrillic and Greek)
// into one composite array. Each entry in table[] starts with a byte holding the
// sum of the flags of the tables the character was found in, followed by a byte
// set to 1 and the MARC-8 value.

public class MakeTableUniToUSM94 {
	static int ARABIC = 1;
	static int CYRILLIC = 2;
	static int EACC = 4;	// not used
	static int GREEK = 8;

	static byte table[] = new byte[0x10000];
	static int map[] = new int[0x10000];	// indexes values in table[]
	static int offset = 0;

	public static void main(String[] args) {
		try {
			load("uni2arabic.txt", ARABIC);
			load("uni2cyrillic.txt", CYRILLIC);
			load("uni2greek.txt", GREEK);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void load(String filename, int tableNum) throws Exception {
		String line;
		try (java.io.BufferedReader in = new java.io.BufferedReader(
			new java.io.FileReader(filename))) {
		while ((line = in.readLine()) != null) {
			// Columns 0-3 hold the Unicode value and columns 8-9 the MARC-8 byte, both in hex; a
			// shorter line throws, and main then skips every file not yet loaded.
			int uniVal = Integer.parseInt(line.substring(0, 4), 16);
			int marcVal = Integer.parseInt(line.substring(8, 10), 16);
			if (map[uniVal] != 0) { // only the first instance found in the source file is kept.
				System.out.println(Integer.toHexString(uniVal)
					+ " already in table(s) " + table[map[uniVal] - 1]);
				table[map[uniVal] - 1] += tableNum; // add this table
			}
			else {
				table[offset++] += tableNum; // now we know what table(s) it's in
				// offset has already moved past the flag byte, so a stored index is never 0, and 0
				// in map always means the character is new.
				map[uniVal] = offset;
				table[offset++] = 1;
				table[offset++] = (byte) (marcVal & 0xff);
			};
		}
		}
	}

}
