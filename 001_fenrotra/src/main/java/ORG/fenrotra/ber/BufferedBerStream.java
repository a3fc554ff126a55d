package ORG.fenrotra.ber;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file or stream of BER records one record at a time.
 */
public class BufferedBerStream {
	private InputStream in;

	public BufferedBerStream(InputStream in) {
		this.in = in instanceof BufferedInputStream ? in : new BufferedInputStream(in);
	}

	public BufferedBerStream(String file) throws FileNotFoundException {
		this(new FileInputStream(file));
	}

	/** The next record; at the end of the input an EOFException whose message is "Normal EOF". */
	public BerString readBerString() throws IOException {
		return new BerString(in);
	}

	public void close() throws IOException {
		in.close();
	}
}
