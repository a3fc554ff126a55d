/*
 * Generates EaccTables.java from eacc2uni.txt, where each line holds a two-character table id, a
 * four-digit EACC hex value and, from column 8, a Unicode hex value. Consecutive lines with the
 * same id become one initTable method that fills and returns an int array of 32767 entries.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

public class txt2tbl {

	public static void main(String[] args) {
		String line;
		String table;
		String eaccValue;
		String unicodeValue;
		String currentTable = null;
		int whichValue = 0;
		try (java.io.BufferedReader in = new java.io.BufferedReader(
				new java.io.FileReader("eacc2uni.txt"));
			java.io.FileWriter out = new java.io.FileWriter("EaccTables.java")) {
			out.write("package ORG.fenrotra.LocalByteConverter;\n\n");
			out.write("public class EaccTables" + " {\n");
			while ((line = in.readLine()) != null) {
				table = line.substring(0, 2);
				// A change of id closes the previous method and opens a new one, so lines must be
				// grouped by id.
				if (!table.equals(currentTable)) {
					if (currentTable != null) {
						if (whichValue != 0)
							out.write("\n");
						out.write("        return t;\n");
						out.write("    }\n\n\n");
					}
					out.write("    static int[] initTable" + table + "() {\n");
					out.write("        int[] t = new int[32767];\n");
					currentTable = new String(table);
					whichValue = 0;
				}
				eaccValue = line.substring(2, 6);
				unicodeValue = line.substring(8);
				if (whichValue == 0)
					out.write("       ");
				out.write(" t[0x" + eaccValue + "]=0x" + unicodeValue + ";");
				// whichValue counts 0 to 3, so four assignments share each output line before it
				// wraps.
				if (whichValue == 3) {
					out.write("\n");
					whichValue = 0;
				}
				else
					whichValue++;
			}
			if (whichValue != 0)
				out.write("\n");
			out.write("        return t;\n");
			out.write("    }\n");
			out.write("}\n");
			out.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
