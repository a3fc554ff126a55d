package uk.ac.taltevik;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <p/>
 * 
 * A simple parser class that reads a file that contains one or more records on
 * each line. Each record should be separated by the specified separator
 * character or regular expression.
 * </p>
 * <p/>
 * 
 */
public class Parser {

	/**
	 * Reads the file and produces a list of lists, with each element in the row
	 * being separated by the separator character.
	 * 
	 * @param f
	 *            the file to read
	 * @param separator
	 *            the character or regular expression that is used to divide
	 *            each row in the file
	 * @return a list of lists containing the records and their respective elements
	 */
	public static List parse(File f, String separator) throws Exception {
		try {
			List main = new ArrayList();
			BufferedReader in = new BufferedReader( new FileReader(f));
			String s;

			// get all the data in one string buffer object
			StringBuffer buf = new StringBuffer();
			try {
				// readLine strips both \n and \r\n endings, so rows end the same way whichever
				// line ending the file uses.
				while ((s = in.readLine()) != null) {
					buf.append(s).append("\n");
				}
				in.close();
			} catch (IOException i) {
				System.err.println("Unable to read from file " + f);
				// A read failure ends the JVM with status 2 instead of returning to the caller.
				System.exit(2);
			}
			String ss = buf.toString();

			// parse the string buffer using the new-line character as the
			// separator
			StringTokenizer st = new StringTokenizer(ss, "\n");
			while (st.hasMoreTokens()) {
				s = st.nextToken();
				// A limit of -1 keeps trailing empty values, so "a||" gives three values and rows
				// keep their full column count.
				String[] rowElements = s.split(separator, -1);
				// Arrays.asList returns a fixed-size list backed by the array; values can be set
				// but not added or removed.
				List row = Arrays.asList(rowElements);
				main.add(row);
			}
			return main;
		} catch (Exception e) {
            System.err.println("Parser.parse EXCEPTION " + e);						
            throw new Exception(e);
		}
	}

	/**
	 * Reads the file and produces a list of lists, with each element in the row
	 * being separated by the separator character.
	 * 
	 * @param inputStream
	 *            the input stream to read
	 * @param separator
	 *            the character or regular expression that is used to divide
	 *            each row in the file
	 * @return a list of lists containing the records and their respective elements
	 * @throws Exception
	 */
	public static List parse(InputStream inputStream, String separator)
			throws Exception {
		try {
			List main = new ArrayList();
			// InputStreamReader decodes with the platform default charset.
			BufferedReader in = new BufferedReader( new InputStreamReader(inputStream));
			String s;

			// get all the data in one string buffer object
			StringBuffer buf = new StringBuffer();
			try {
				while ((s = in.readLine()) != null) {
					buf.append(s).append("\n");
				}
				// Closing the reader also closes the caller's stream.
				in.close();
			} catch (IOException i) {
				System.err.println("Unable to read from input stream "
						+ inputStream);
				System.exit(2);
			}
			String ss = buf.toString();

			// parse the string buffer using the new-line character as the
			// separator
			StringTokenizer st = new StringTokenizer(ss, "\n");
			while (st.hasMoreTokens()) {
				s = st.nextToken();
				// Same splitting rules as the file version: trailing empty values are kept.
				String[] rowElements = s.split(separator, -1);
				List row = Arrays.asList(rowElements);
				main.add(row);
			}
			return main;
		} catch (Exception e) {
            System.err.println("Parser.parse EXCEPTION " + e);						
            throw new Exception(e);
		}
	}

}
