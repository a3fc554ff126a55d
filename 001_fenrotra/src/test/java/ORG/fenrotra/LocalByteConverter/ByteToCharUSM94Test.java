package ORG.fenrotra.LocalByteConverter;

import ORG.fenrotra.LocalCharConverter.ConversionBufferFullException;
import ORG.fenrotra.LocalCharConverter.MalformedInputException;
import ORG.fenrotra.LocalCharConverter.UnknownCharacterException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class ByteToCharUSM94Test extends TestCase {
	final static String ESC = "\u001B";
	final static String DEFAULT = ESC + "s";
	final static String EACC = ESC + "$1";
	final static String GREEK = ESC + "(S";
	final static String GREEKSYMBOL = ESC + "g";
	final static String UMLAUT = "\u00E8";	
    ByteToCharUSM94 converter;

    public ByteToCharUSM94Test(String testName) {
        super(testName);
		try {
			converter = (ByteToCharUSM94)LocalByteConverter.getConverter("USM94");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		    Assert.fail(e.getClass().getName() + ": " + e.getMessage());
		}
    }

    public static Test suite() {
        return new TestSuite(ByteToCharUSM94Test.class);
    }

    public void testConvert() {
        System.out.println("testConvert");
        char[] target = new char[100];

		try {
			byte[] source = (GREEKSYMBOL+"d"+DEFAULT).getBytes(StandardCharsets.ISO_8859_1);

			try {
				converter.reset();
				converter.convert(source, 0, source.length, target, 0, target.length);	
				Assert.fail("should have thrown an UnknowCharacterException");
			} catch (UnknownCharacterException e) {
				Assert.assertEquals(2, converter.nextByteIndex());
			}
			
			source = (EACC+"d").getBytes(StandardCharsets.ISO_8859_1);

			try {
				converter.reset();
				converter.convert(source, 0, source.length, target, 0, target.length);
				Assert.fail("should have thrown a MalformedInputException");
			} catch (MalformedInputException e) {
				Assert.assertEquals(1, converter.getBadInputLength());
				converter.convert(source, converter.nextByteIndex()+1, source.length, target, converter.nextCharIndex(), target.length);
				Assert.assertEquals(0, converter.nextCharIndex());
			}
			source = ("d"+ESC).getBytes(StandardCharsets.ISO_8859_1);

			try {
				converter.reset();
				converter.convert(source, 0, source.length, target, 0, target.length);
				Assert.fail("should have thrown a MalformedInputException");
			} catch (MalformedInputException e) {
				Assert.assertEquals(1, converter.getBadInputLength());
				converter.convert(source, converter.nextByteIndex()+1, source.length, target, converter.nextCharIndex(), target.length);
				Assert.assertEquals(1, converter.nextCharIndex());
				Assert.assertEquals('d', target[0]);
			}

			source = ("d"+ESC+"(").getBytes(StandardCharsets.ISO_8859_1);

			try {
				converter.reset();
				converter.convert(source, 0, source.length, target, 0, target.length);
				Assert.fail("should have thrown a MalformedInputException");
			} catch (MalformedInputException e) {
				Assert.assertEquals(2, converter.getBadInputLength());
				converter.convert(source, converter.nextByteIndex()+2, source.length, target, converter.nextCharIndex(), target.length);
				Assert.assertEquals(1, converter.nextCharIndex());
				Assert.assertEquals('d', target[0]);
			}

			target = new char[5];
			source = "abcdefghij".getBytes(StandardCharsets.ISO_8859_1);

			try {
				converter.reset();
				converter.convert(source, 0, source.length, target, 0, target.length);
				Assert.fail("should have thrown a ConversionBufferFullException");
			} catch (ConversionBufferFullException e) {
				char[] newTarget = new char[10];
				System.arraycopy(target, 0, newTarget, 0, converter.nextCharIndex());
				target = newTarget;
				converter.convert(source, converter.nextByteIndex(), source.length, target, converter.nextCharIndex(), target.length);
			}
			Assert.assertEquals(10, converter.nextCharIndex());
			Assert.assertEquals('a', target[0]);
			Assert.assertEquals('b', target[1]);
			Assert.assertEquals('c', target[2]);
			Assert.assertEquals('d', target[3]);
			Assert.assertEquals('e', target[4]);
			Assert.assertEquals('f', target[5]);
			Assert.assertEquals('g', target[6]);
			Assert.assertEquals('h', target[7]);
			Assert.assertEquals('i', target[8]);
			Assert.assertEquals('j', target[9]);

			source = (UMLAUT+"\u0000d").getBytes(StandardCharsets.ISO_8859_1);

			try {
				converter.reset();
				converter.convert(source, 0, source.length, target, 0, target.length);					
				Assert.fail("should have thrown an UnknownCharacterException");
			} catch (UnknownCharacterException e) {
				Assert.assertEquals(1, converter.nextByteIndex());
				Assert.assertEquals(0, converter.nextCharIndex());
				target[0] = '?';
				int len = converter.flush(target, 1, target.length);
				Assert.assertEquals(1, len);
				Assert.assertEquals('?', target[0]);
				Assert.assertEquals('\u0308', target[1]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		    Assert.fail(e.getClass().getName() + ": " + e.getMessage());
		}
    }

    public void testConvertAll() {
        System.out.println("testConvertAll");

		try {
			byte[] source = "a".getBytes(StandardCharsets.ISO_8859_1);
			char[] target = converter.convertAll(source);
			Assert.assertEquals(1, converter.nextCharIndex());
			Assert.assertEquals(true, target[0] == 'a');

			source = (GREEKSYMBOL+"abc"+DEFAULT).getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(3, converter.nextCharIndex());
			Assert.assertEquals('\u03B1', target[0]);
			Assert.assertEquals('\u03B2', target[1]);
			Assert.assertEquals('\u03B3', target[2]);

			converter.setSubstitutionChars("{%x}".toCharArray());
			source = (GREEKSYMBOL+"d"+DEFAULT).getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(19, converter.nextCharIndex());
			Assert.assertEquals('{', target[0]);
			Assert.assertEquals('g', target[1]);
			Assert.assertEquals('r', target[2]);
			Assert.assertEquals('e', target[3]);
			Assert.assertEquals('e', target[4]);
			Assert.assertEquals('k', target[5]);
			Assert.assertEquals('S', target[6]);
			Assert.assertEquals('y', target[7]);
			Assert.assertEquals('m', target[8]);
			Assert.assertEquals('b', target[9]);
			Assert.assertEquals('o', target[10]);
			Assert.assertEquals('l', target[11]);
			Assert.assertEquals('s', target[12]);
			Assert.assertEquals(' ', target[13]);
			Assert.assertEquals('0', target[14]);
			Assert.assertEquals('x', target[15]);
			Assert.assertEquals('6', target[16]);
			Assert.assertEquals('4', target[17]);
			Assert.assertEquals('}', target[18]);

			source = "\u00DD".getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(12, converter.nextCharIndex());
			Assert.assertEquals('{', target[0]);
			Assert.assertEquals('a', target[1]);
			Assert.assertEquals('n', target[2]);
			Assert.assertEquals('s', target[3]);
			Assert.assertEquals('e', target[4]);
			Assert.assertEquals('l', target[5]);
			Assert.assertEquals(' ', target[6]);
			Assert.assertEquals('0', target[7]);
			Assert.assertEquals('x', target[8]);
			Assert.assertEquals('d', target[9]);
			Assert.assertEquals('d', target[10]);
			Assert.assertEquals('}', target[11]);

			source = (EACC+"!").getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(11, converter.nextCharIndex());
			Assert.assertEquals('{', target[0]);
			Assert.assertEquals('E', target[1]);
			Assert.assertEquals('A', target[2]);
			Assert.assertEquals('C', target[3]);
			Assert.assertEquals('C', target[4]);
			Assert.assertEquals(' ', target[5]);
			Assert.assertEquals('0', target[6]);
			Assert.assertEquals('x', target[7]);
			Assert.assertEquals('2', target[8]);
			Assert.assertEquals('1', target[9]);
			Assert.assertEquals('}', target[10]);

			source = (EACC+"!\u00DD!").getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(15, converter.nextCharIndex());
			Assert.assertEquals('{', target[0]);
			Assert.assertEquals('E', target[1]);
			Assert.assertEquals('A', target[2]);
			Assert.assertEquals('C', target[3]);
			Assert.assertEquals('C', target[4]);
			Assert.assertEquals(' ', target[5]);
			Assert.assertEquals('0', target[6]);
			Assert.assertEquals('x', target[7]);
			Assert.assertEquals('2', target[8]);
			Assert.assertEquals('1', target[9]);
			Assert.assertEquals('d', target[10]);
			Assert.assertEquals('d', target[11]);
			Assert.assertEquals('2', target[12]);
			Assert.assertEquals('1', target[13]);
			Assert.assertEquals('}', target[14]);

			source = (EACC+"!!!").getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(15, converter.nextCharIndex());
			Assert.assertEquals('{', target[0]);
			Assert.assertEquals('E', target[1]);
			Assert.assertEquals('A', target[2]);
			Assert.assertEquals('C', target[3]);
			Assert.assertEquals('C', target[4]);
			Assert.assertEquals(' ', target[5]);
			Assert.assertEquals('0', target[6]);
			Assert.assertEquals('x', target[7]);
			Assert.assertEquals('2', target[8]);
			Assert.assertEquals('1', target[9]);
			Assert.assertEquals('2', target[10]);
			Assert.assertEquals('1', target[11]);
			Assert.assertEquals('2', target[12]);
			Assert.assertEquals('1', target[13]);
			Assert.assertEquals('}', target[14]);

			source = (UMLAUT).getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(2, converter.nextCharIndex());
			Assert.assertEquals('\u0308', target[0]);
			Assert.assertEquals(' ', target[1]);

			source = (EACC+"!*!").getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(1, converter.nextCharIndex());
			Assert.assertEquals('\uE8D0', target[0]);

			source = (UMLAUT+ESC+"$1!*!").getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(2, converter.nextCharIndex());
			Assert.assertEquals('\uE8D0', target[0]);
			Assert.assertEquals('\u0308', target[1]);

			source = (UMLAUT+ESC+"$1 *!").getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(16, converter.nextCharIndex());
			Assert.assertEquals('{', target[0]);
			Assert.assertEquals('E', target[1]);
			Assert.assertEquals('A', target[2]);
			Assert.assertEquals('C', target[3]);
			Assert.assertEquals('C', target[4]);
			Assert.assertEquals(' ', target[5]);
			Assert.assertEquals('0', target[6]);
			Assert.assertEquals('x', target[7]);
			Assert.assertEquals('2', target[8]);
			Assert.assertEquals('0', target[9]);
			Assert.assertEquals('2', target[10]);
			Assert.assertEquals('a', target[11]);
			Assert.assertEquals('2', target[12]);
			Assert.assertEquals('1', target[13]);
			Assert.assertEquals('}', target[14]);
			Assert.assertEquals('\u0308', target[15]);

			source = (UMLAUT+ESC+"$1!\u00DD!").getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(16, converter.nextCharIndex());
			Assert.assertEquals('{', target[0]);
			Assert.assertEquals('E', target[1]);
			Assert.assertEquals('A', target[2]);
			Assert.assertEquals('C', target[3]);
			Assert.assertEquals('C', target[4]);
			Assert.assertEquals(' ', target[5]);
			Assert.assertEquals('0', target[6]);
			Assert.assertEquals('x', target[7]);
			Assert.assertEquals('2', target[8]);
			Assert.assertEquals('1', target[9]);
			Assert.assertEquals('d', target[10]);
			Assert.assertEquals('d', target[11]);
			Assert.assertEquals('2', target[12]);
			Assert.assertEquals('1', target[13]);
			Assert.assertEquals('}', target[14]);
			Assert.assertEquals('\u0308', target[15]);

			source = (UMLAUT+ESC+"$1!!!").getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(16, converter.nextCharIndex());
			Assert.assertEquals('{', target[0]);
			Assert.assertEquals('E', target[1]);
			Assert.assertEquals('A', target[2]);
			Assert.assertEquals('C', target[3]);
			Assert.assertEquals('C', target[4]);
			Assert.assertEquals(' ', target[5]);
			Assert.assertEquals('0', target[6]);
			Assert.assertEquals('x', target[7]);
			Assert.assertEquals('2', target[8]);
			Assert.assertEquals('1', target[9]);
			Assert.assertEquals('2', target[10]);
			Assert.assertEquals('1', target[11]);
			Assert.assertEquals('2', target[12]);
			Assert.assertEquals('1', target[13]);
			Assert.assertEquals('}', target[14]);
			Assert.assertEquals('\u0308', target[15]);

			source = (UMLAUT+"\u001F").getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(13, converter.nextCharIndex());
			Assert.assertEquals('{', target[0]);
			Assert.assertEquals('a', target[1]);
			Assert.assertEquals('s', target[2]);
			Assert.assertEquals('c', target[3]);
			Assert.assertEquals('i', target[4]);
			Assert.assertEquals('i', target[5]);
			Assert.assertEquals(' ', target[6]);
			Assert.assertEquals('0', target[7]);
			Assert.assertEquals('x', target[8]);
			Assert.assertEquals('1', target[9]);
			Assert.assertEquals('f', target[10]);
			Assert.assertEquals('}', target[11]);
			Assert.assertEquals('\u0308', target[12]);

			source = (ESC).getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(12, converter.nextCharIndex());
			Assert.assertEquals('{', target[0]);
			Assert.assertEquals('a', target[1]);
			Assert.assertEquals('s', target[2]);
			Assert.assertEquals('c', target[3]);
			Assert.assertEquals('i', target[4]);
			Assert.assertEquals('i', target[5]);
			Assert.assertEquals(' ', target[6]);
			Assert.assertEquals('0', target[7]);
			Assert.assertEquals('x', target[8]);
			Assert.assertEquals('1', target[9]);
			Assert.assertEquals('b', target[10]);
			Assert.assertEquals('}', target[11]);

			source = ("d"+ESC+"(").getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(15, converter.nextCharIndex());
			Assert.assertEquals('d', target[0]);
			Assert.assertEquals('{', target[1]);
			Assert.assertEquals('a', target[2]);
			Assert.assertEquals('s', target[3]);
			Assert.assertEquals('c', target[4]);
			Assert.assertEquals('i', target[5]);
			Assert.assertEquals('i', target[6]);
			Assert.assertEquals(' ', target[7]);
			Assert.assertEquals('0', target[8]);
			Assert.assertEquals('x', target[9]);
			Assert.assertEquals('1', target[10]);
			Assert.assertEquals('b', target[11]);
			Assert.assertEquals('2', target[12]);
			Assert.assertEquals('8', target[13]);
			Assert.assertEquals('}', target[14]);

			source = (GREEK+"abcd"+DEFAULT).getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(4, converter.nextCharIndex());
			Assert.assertEquals('\u03B1', target[0]);
			Assert.assertEquals('\u03B2', target[1]);
			Assert.assertEquals('\u03D0', target[2]);
			Assert.assertEquals('\u03B3', target[3]);

			source = "G\u00E8ottingen".getBytes(StandardCharsets.ISO_8859_1);
			target = converter.convertAll(source);
			Assert.assertEquals(10, converter.nextCharIndex());
			Assert.assertEquals('G', target[0]);
			Assert.assertEquals('o', target[1]);
			Assert.assertEquals('\u0308', target[2]);
			Assert.assertEquals('t', target[3]);
			Assert.assertEquals('t', target[4]);
			Assert.assertEquals('i', target[5]);
			Assert.assertEquals('n', target[6]);
			Assert.assertEquals('g', target[7]);
			Assert.assertEquals('e', target[8]);
			Assert.assertEquals('n', target[9]);

		} catch (Exception e) {
			e.printStackTrace();
		    Assert.fail(e.getClass().getName() + ": " + e.getMessage());
		}
    }

    public void testGetBadInputLength() {
        System.out.println("testGetBadInputLength");
        
		byte[] source = (EACC+"d").getBytes(StandardCharsets.ISO_8859_1);
        char[] target = new char[100];
		try {
			try {
				converter.reset();
				converter.convert(source, 0, source.length, target, 0, target.length);
				Assert.fail("should have thrown a MalformedInputException");
			} catch (MalformedInputException e) {
				Assert.assertEquals(1, converter.getBadInputLength());
			}
			
			source = ("d"+ESC).getBytes(StandardCharsets.ISO_8859_1);
			try {
				converter.reset();
				converter.convert(source, 0, source.length, target, 0, target.length);
				Assert.fail("should have thrown a MalformedInputException");
			} catch (MalformedInputException e) {
				Assert.assertEquals(1, converter.getBadInputLength());
			}

			source = ("d"+ESC+"(").getBytes(StandardCharsets.ISO_8859_1);
			try {
				converter.reset();
				converter.convert(source, 0, source.length, target, 0, target.length);
				Assert.fail("should have thrown a MalformedInputException");
			} catch (MalformedInputException e) {
				Assert.assertEquals(2, converter.getBadInputLength());
			}

		} catch (Exception e) {
			e.printStackTrace();
		    Assert.fail(e.getClass().getName() + ": " + e.getMessage());
		}
    }

    public void testGetCharacterEncoding() {
        System.out.println("testGetCharacterEncoding");
        Assert.assertEquals("USM94", converter.getCharacterEncoding());
    }

    public void testGetMaxCharsPerByte() {
        System.out.println("testGetMaxCharsPerByte");
        Assert.assertEquals(1, converter.getMaxCharsPerByte());
    }

    public void testNextByteIndex() {
        System.out.println("testNextByteIndex");
        byte[] source = "G\u00E8ottingen".getBytes(StandardCharsets.ISO_8859_1);
        converter.convertAll(source);
        Assert.assertEquals(10, converter.nextByteIndex());
    }

    public void testNextCharIndex() {
        System.out.println("testNextCharIndex");
        byte[] source = "G\u00E8ottingen".getBytes(StandardCharsets.ISO_8859_1);
        converter.convertAll(source);
        Assert.assertEquals(10, converter.nextCharIndex());
    }

    public void testReset() {
        System.out.println("testReset");
		byte[] source = "G\u00E8ottingen".getBytes(StandardCharsets.ISO_8859_1);
		converter.convertAll(source);
		Assert.assertEquals(10, converter.nextByteIndex());
		Assert.assertEquals(10, converter.nextCharIndex());
		converter.reset();
		Assert.assertEquals(0, converter.nextByteIndex());
		Assert.assertEquals(0, converter.nextCharIndex());
    }

	private void hexDump(char[] c, int startOff, int endOff, String label) {
		StringBuffer sb = new StringBuffer();
		System.out.println(label);
		for (; startOff < endOff; startOff += 12) {
			sb.setLength(0);
			int i;
			for (i=startOff; i < startOff+12; i++) {
				if (i >= endOff) {
					sb.append("    ");
				} else {
					String numStr = Integer.toHexString((int)c[i]);
					switch (numStr.length()) {
						case 1:
							sb.append("000").append(numStr);
							break;
						case 2:
							sb.append("00").append(numStr);
							break;
						case 3:
							sb.append("0").append(numStr);
							break;
						case 4:
							sb.append(numStr);
					}
				}
				sb.append(' ');
			}
			sb.append(' ');
			for (i=startOff; i < endOff && i < startOff+12; i++) {
				sb.append(c[i]);
			}
			System.out.println(sb.toString());
		}
	}
}
