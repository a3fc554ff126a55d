package ORG.fenrotra.ber;

/**
 * The identifier and length octets of one BER TLV: tag class, form, tag number (the high-tag-number
 * form for numbers above 30) and a definite length (short or long form).
 */
class Header {
	int tag, cls, length;
	boolean constructed;

	/** Reads a header at pos[0] (not past end) and leaves pos[0] at the content. */
	static Header read(byte[] b, int[] pos, int end) {
		Header h = new Header();
		int p = pos[0];
		int id = get(b, p++, end);
		h.cls = (id >> 6) & 3;
		h.constructed = (id & 0x20) != 0;
		h.tag = id & 0x1f;
		if (h.tag == 0x1f) {
			h.tag = 0;
			int c;
			do {
				c = get(b, p++, end);
				h.tag = (h.tag << 7) | (c & 0x7f);
			} while ((c & 0x80) != 0);
		}
		int len = get(b, p++, end);
		if (len == 0x80)
			throw new IllegalArgumentException("indefinite BER length is not supported");
		if (len > 0x80) {
			int n = len & 0x7f;
			if (n > 4)
				throw new IllegalArgumentException("BER length of " + n + " octets");
			len = 0;
			for (int i = 0; i < n; i++)
				len = (len << 8) | get(b, p++, end);
		}
		h.length = len;
		pos[0] = p;
		return h;
	}

	private static int get(byte[] b, int p, int end) {
		if (p >= end)
			throw new IllegalArgumentException("BER header runs past the end of the record");
		return b[p] & 0xff;
	}

	/** The number of octets the header of a TLV with this tag and content length takes. */
	static int size(int tag, int length) {
		return tagSize(tag) + lengthSize(length);
	}

	static int tagSize(int tag) {
		if (tag < 0x1f)
			return 1;
		int n = 1;
		for (int t = tag; t != 0; t >>>= 7)
			n++;
		return n;
	}

	static int lengthSize(int length) {
		if (length < 0x80)
			return 1;
		int n = 1;
		for (int l = length; l != 0; l >>>= 8)
			n++;
		return n;
	}

	/** Writes a header at off and returns the offset after it. */
	static int write(byte[] b, int off, int tag, int cls, boolean constructed, int length) {
		int id = ((cls & 3) << 6) | (constructed ? 0x20 : 0);
		if (tag < 0x1f)
			b[off++] = (byte) (id | tag);
		else {
			b[off++] = (byte) (id | 0x1f);
			for (int i = tagSize(tag) - 2; i >= 0; i--)
				b[off++] = (byte) (((tag >>> (7 * i)) & 0x7f) | (i > 0 ? 0x80 : 0));
		}
		if (length < 0x80)
			b[off++] = (byte) length;
		else {
			int n = lengthSize(length) - 1;
			b[off++] = (byte) (0x80 | n);
			for (int i = n - 1; i >= 0; i--)
				b[off++] = (byte) (length >>> (8 * i));
		}
		return off;
	}
}
