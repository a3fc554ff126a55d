package ORG.fenrotra.LocalByteConverter;

import ORG.fenrotra.LocalCharConverter.LocalCharConverter;

import java.text.Normalizer;

import junit.framework.TestCase;

/**
 * A line in several scripts goes to MARC-8 and back unchanged, but for precomposed Latin letters
 * coming back as letter plus combining mark.
 */
public class RoundTripUSM94Test extends TestCase {

	public void testRoundTrip() throws Exception {
		String line = "Dvo\u0159\u00e1k \u0391\u0398\u0397\u039d\u0391 \u041c\u043e\u0441\u043a\u0432\u0430 "
			+ "\u0401\u043b\u043a\u0430 \u05e9\u05dc\u05d5\u05dd x\u00b2 H\u2082O \u4e2d\u6587 \u03b1\u03b2\u03b3.";
		byte[] marc8 = LocalCharConverter.getConverter("USM94").convertAll(line.toCharArray());
		String back = new String(LocalByteConverter.getConverter("USM94").convertAll(marc8));
		assertEquals(line, Normalizer.normalize(back, Normalizer.Form.NFC));
	}

	public void testAlifFromMarc8() throws Exception {
		String marc8 = "a\u00aeb"; // ANSEL 0xAE: alif
		char[] text = LocalByteConverter.getConverter("USM94").convertAll(marc8.getBytes("ISO-8859-1"));
		assertEquals(marc8, new String(LocalCharConverter.getConverter("USM94").convertAll(text), "ISO-8859-1"));
	}
}
