package ORG.fenrotra.ber;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * One BER-encoded record: the encoding of a DataDir tree, or the bytes of one TLV read from a stream.
 */
public class BerString {
	private byte[] record;

	/** One whole encoded record. */
	public BerString(byte[] record) {
		this.record = record;
	}

	/** The encoding of a tree. */
	public BerString(DataDir dir) {
		record = new byte[dir.recLen()];
		dir.encode(record, 0);
	}

	/**
	 * Reads one TLV. At the end of the input it throws EOFException("Normal EOF"); input that ends
	 * inside a record gives an EOFException with another message.
	 */
	public BerString(InputStream in) throws IOException {
		byte[] head = new byte[16];
		int n = 0;
		int c = in.read();
		if (c < 0)
			throw new EOFException("Normal EOF");
		head[n++] = (byte) c;
		if ((c & 0x1f) == 0x1f)
			do {
				c = readByte(in);
				head[n++] = (byte) c;
			} while ((c & 0x80) != 0 && n < 6);
		c = readByte(in);
		head[n++] = (byte) c;
		int len = c;
		if (c > 0x80) {
			len = 0;
			for (int i = c & 0x7f; i > 0 && n < head.length; i--) {
				int b = readByte(in);
				head[n++] = (byte) b;
				len = (len << 8) | b;
			}
		}
		if (c == 0x80 || len < 0)
			throw new IOException("unsupported BER length in record header");
		record = new byte[n + len];
		System.arraycopy(head, 0, record, 0, n);
		for (int p = n; p < record.length; ) {
			int got = in.read(record, p, record.length - p);
			if (got < 0)
				throw new EOFException("BER record truncated after " + p + " of " + record.length + " bytes");
			p += got;
		}
	}

	private static int readByte(InputStream in) throws IOException {
		int c = in.read();
		if (c < 0)
			throw new EOFException("BER record truncated in its header");
		return c;
	}

	/** The encoded bytes. */
	public byte[] record() {
		return record;
	}

	/** The length the record header declares, counted from the second octet of the record. */
	public int asn1Len() {
		int[] pos = {0};
		Header h = Header.read(record, pos, record.length);
		return pos[0] - 1 + h.length;
	}

	public String toString() {
		return new DataDir(this).toString();
	}
}
