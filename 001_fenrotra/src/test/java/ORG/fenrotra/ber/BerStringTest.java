/*
 * Checks the BER layer. A DataDir tree encoded by BerString and parsed back must match, high tag
 * numbers, UTF-8 with a surrogate pair, and negative and 40-bit integers included.
 * BufferedBerStream must tell a clean end of stream from a record cut short. DataDir edits must
 * keep sibling order. BerHashtable must carry a Hashtable with nested values through BER.
 */
package ORG.fenrotra.ber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import junit.framework.TestCase;

public class BerStringTest extends TestCase {

	private static DataDir record() {
		DataDir root = new DataDir(16383, 1);
		root.addUTF(0, 2, "00000nam a2200000 a 4500");
		DataDir f880 = root.add(880, 2);
		f880.addUTF(0, 2, "10");
		f880.addUTF(1, 2, "G\u00f6ttingen \u65e5\u672c \ud834\udd1e");
		// Three levels of constructed fields under 99999 test deeper nesting than field and
		// subfield.
		DataDir deep = root.add(99999, 3).add(31, 2).add(30, 2);
		deep.add(2, 2, -129L);
		// -129 needs two content octets and 1L << 40 needs six, so both test multi-octet integers.
		deep.add(3, 2, 1L << 40);
		return root;
	}

	public void testTreeToBytesToTree() throws Exception {
		DataDir root = record();
		byte[] bytes = new BerString(root).record();
		// tag 16383, class 1, constructed: high-tag-number form in two octets
		assertEquals(Arrays.toString(new byte[] {0x7f, (byte) 0xff, 0x7f}), Arrays.toString(new byte[] {bytes[0], bytes[1], bytes[2]}));
		BerString ber = new BerString(bytes);
		assertEquals(bytes.length, ber.asn1Len() + 1);

		DataDir back = new DataDir(ber);
		// Comparing toString output checks the whole tree at once.
		assertEquals(root.toString(), back.toString());
		assertEquals(16383, back.fldid());
		assertEquals(1, back.asn1class());
		DataDir f880 = back.find(880);
		// form 1 marks a constructed field and 0 a primitive one, as the 880 and its subfield
		// show.
		assertEquals(1, f880.form());
		assertEquals("G\u00f6ttingen \u65e5\u672c \ud834\udd1e", f880.find(1).getUTFString());
		assertEquals(0, f880.find(1).form());
		DataDir deep = back.find(99999).child().child();
		assertEquals(30, deep.fldid());
		assertEquals(-129, deep.find(2).getInt());
		assertEquals(1L << 40, deep.find(3).getLong());
		// Encoding the parsed tree again must give the same bytes.
		assertEquals(Arrays.toString(bytes), Arrays.toString(new BerString(back).record()));
	}

	public void testStreamOfRecords() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] one = new BerString(record()).record();
		out.write(one);
		out.write(one, 0, one.length - 1);	// the second record is cut short
		BufferedBerStream in = new BufferedBerStream(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(Arrays.toString(one), Arrays.toString(in.readBerString().record()));
		try {
			in.readBerString();
			fail("truncated record read");
		} catch (EOFException e) {
			// A record cut short raises EOFException with another message, so callers can tell it
			// from a clean end between records.
			assertTrue(e.getMessage().indexOf("Normal EOF") < 0);
		}
		in = new BufferedBerStream(new ByteArrayInputStream(one));
		in.readBerString();
		try {
			in.readBerString();
			fail("read past the end");
		} catch (EOFException e) {
			assertEquals("Normal EOF", e.getMessage());
		}
	}

	public void testEditing() {
		DataDir root = new DataDir(0, 1);
		DataDir a = root.add(1, 2, "a");
		DataDir c = root.add(3, 2, "c");
		root.add(1, 2, "a2");
		root.add(1, 2, "a3");
		c.insertBefore(new DataDir(2, 2));
		a.delete();
		// Children were a, 2, c, a2, a3. Deleting a leaves 2 first and four in all.
		assertEquals(2, root.child().fldid());
		assertEquals(4, root.count());
		assertEquals("c", root.find(3).getString());
		// find(1, 2) starts a search by tag and class that findNext continues, giving a3 and then
		// null.
		assertEquals("a2", root.find(1, 2).getString());
		assertEquals("a3", root.findNext(1, 2).getString());
		assertNull(root.findNext(1, 2));
	}

	public void testHashtableRoundTrip() {
		Hashtable nested = new Hashtable();
		nested.put("&", "and");
		Vector v = new Vector();
		v.addElement("245");
		v.addElement("650");
		Hashtable h = new Hashtable();
		h.put("indexName", "Title");
		h.put("maxwords", new Integer(7));
		h.put("subfields", v);
		h.put("replaceC", nested);
		DataDir params = new DataDir(5, 2);
		params.add(new BerHashtable(h).getDataDir());
		// Encoding and parsing again must keep the Integer, Vector and nested Hashtable values
		// equal.
		DataDir back = new DataDir(new BerString(new BerString(params).record()));
		assertEquals(h, new BerHashtable(back.child()).getHashtable());
		assertEquals(0, new BerHashtable((DataDir) null).getHashtable().size());
	}
}
