/*
 * Exercises the USM94 character-to-byte converter obtained through LocalCharConverter, checking
 * both the bytes it writes and its position counters. Every test works on the one converter held
 * in a field, so tests that assert counters call reset() first. Most checks set convert() against
 * convertAll(). convert() writes into a caller's buffer and throws on bad or overflowing input,
 * while convertAll() sizes its own array and substitutes for unconvertible chars. Other tests
 * probe the helpers that pick a character table, recognise diacritics and write the escape
 * sequences that switch tables.
 */
package ORG.fenrotra.LocalCharConverter;

import ORG.fenrotra.util.Util;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * JUnit test for CharToByteUSM94.
 */
public class CharToByteUSM94Test extends TestCase {

   /**
    * Holds the converter shared by all test methods of this instance; its counters carry over
    * between calls until reset() is called.
    */
   CharToByteUSM94 converter = null;

   public CharToByteUSM94Test(String name) {
      super(name);
      try {
         // The cast ties the test to the concrete class; a wrong type raises ClassCastException,
         // which the catch below turns into a failure like any lookup error.
         converter = (CharToByteUSM94)LocalCharConverter.getConverter(
               "USM94");
      }
      catch (Exception ex) {
         fail(ex.getClass().getName() + ": " + ex.getMessage());
      }
   }

   public static Test suite() {
      // Builds the suite from the test* methods.
      return new TestSuite(CharToByteUSM94Test.class);
   }

   public void testCanConvert() {System.out.println("testCanConvert");
      assertEquals("convert a?", true, converter.canConvert('a'));
      // U+FFFD must report false here, which matches the later tests where convert() throws on it
      // and convertAll() substitutes for it.
      assertEquals(false, converter.canConvert('\uFFFD')); // Unicode replacement char
   }

   public void testConvert() {System.out.println("testConvert");
      byte[] ba = new byte[100];
      try {
	 char[] ca = "abc".toCharArray();

	 converter.convert(ca, 0, ca.length, ba, 0, ba.length);
	 assertEquals(3, converter.nextByteIndex());
	 assertEquals(true,
	       ba[0]=='a' && ba[1]=='b' && ba[2]=='c');

	 // This input is ten chars, with the combining diaeresis U+0308 after 'o'. Its byte 0xE8 comes
	 // before 'o' in the output, so the mark precedes its base and the length stays 10.
	 ca = "Go\u0308ttingen".toCharArray();

	 converter.convert(ca, 0, ca.length, ba, 0, ba.length);
	 assertEquals(10, converter.nextByteIndex());
	 assertEquals(true,
	       ba[0]=='G' && (ba[1]&0xFF)==0xE8 && ba[2]=='o' && ba[3]=='t' &&
	       ba[4]=='t' && ba[5]=='i' && ba[6]=='n' && ba[7]=='g' &&
	       ba[8]=='e' && ba[9]=='n');

	 // Precomposed U+00F6 is a single char, yet it yields the same two bytes, 0xE8 then 'o', so 9
	 // chars give 10 bytes.
	 ca = "G\u00f6ttingen".toCharArray();

	 converter.convert(ca, 0, ca.length, ba, 0, ba.length);
	 assertEquals(10, converter.nextByteIndex());
	 assertEquals(true,
	       ba[0]=='G' && (ba[1]&0xFF)==0xE8 && ba[2]=='o' && ba[3]=='t' &&
	       ba[4]=='t' && ba[5]=='i' && ba[6]=='n' && ba[7]=='g' &&
	       ba[8]=='e' && ba[9]=='n');

      // test the converter full/restart mechanism
      ba = new byte[9];
      // Nine bytes is one short of the ten this string needs.
      ca = "G\u00f6ttingen".toCharArray();
      try {
         converter.convert(ca, 0, ca.length, ba, 0, ba.length);
         fail("should have thrown a ConversionBufferFullException");
      }
      catch (ConversionBufferFullException ex) {
	 // The converter stops before the char it cannot finish. Only 'G' is written, and both indexes
	 // point at U+00F6, so a retry starts with that char.
	 assertEquals(1, converter.nextByteIndex());
	 assertEquals(1, converter.nextCharIndex());
      }
      byte[] ba2 = new byte[100];
      // Only the bytes already written are carried into the larger buffer. The second call resumes
      // at the saved offsets and must end at byte 10, the same as the one-shot conversion above.
      System.arraycopy(ba, 0, ba2, 0, converter.nextByteIndex());
      ba = ba2;
	 converter.convert(ca, converter.nextCharIndex(), ca.length,
	                   ba, converter.nextByteIndex(), ba.length);
	 System.out.println("Gottingen3=" +
			    Util.byteArrayToString(ba,0,converter.nextByteIndex()));
	 assertEquals(10, converter.nextByteIndex());
	 assertEquals(true,
	       ba[0]=='G' && (ba[1]&0xFF)==0xE8 && ba[2]=='o' && ba[3]=='t' &&
	       ba[4]=='t' && ba[5]=='i' && ba[6]=='n' && ba[7]=='g' &&
	       ba[8]=='e' && ba[9]=='n');
      }
      catch (Exception ex) {
	 ex.printStackTrace();
         fail(ex.getClass().getName() + ": " + ex.getMessage());
      }
   }

   public void testConvertAll() {System.out.println("testConvertAll");
      try {
	 char[] ca = "abc".toCharArray();
         // convertAll returns an array sized to the output, so later cases check its length as
         // well as nextByteIndex.
         byte[] ba = converter.convertAll(ca);
	 assertEquals(3, converter.nextByteIndex());
	 assertEquals(true,
	       ba[0]=='a' && ba[1]=='b' && ba[2]=='c');

	 ca = "Go\u0308ttingen".toCharArray();
         ba = converter.convertAll(ca);
         assertEquals(10, ba.length);
	 assertEquals(10, converter.nextByteIndex());
	 assertEquals(true,
	       ba[0]=='G' && (ba[1]&0xFF)==0xE8 && ba[2]=='o' && ba[3]=='t' &&
	       ba[4]=='t' && ba[5]=='i' && ba[6]=='n' && ba[7]=='g' &&
	       ba[8]=='e' && ba[9]=='n');

	 ca = "G\u00f6ttingen".toCharArray();
         ba = converter.convertAll(ca);
         assertEquals(10, ba.length);
	 assertEquals(10, converter.nextByteIndex());
	 assertEquals(true,
	       ba[0]=='G' && (ba[1]&0xFF)==0xE8 && ba[2]=='o' && ba[3]=='t' &&
	       ba[4]=='t' && ba[5]=='i' && ba[6]=='n' && ba[7]=='g' &&
	       ba[8]=='e' && ba[9]=='n');

	 // With no substitution bytes set, the unconvertible U+FFFD becomes the single byte 0x3F, so 9
	 // chars give 9 bytes instead of an exception as with convert().
	 ca = "G\uFFFDttingen".toCharArray();
         ba = converter.convertAll(ca);
         assertEquals(9, ba.length);
	 assertEquals(9, converter.nextByteIndex());
	 assertEquals(true,
	       ba[0]=='G' && (ba[1]&0xFF)==0x3F && ba[2]=='t' && ba[3]=='t' &&
	       ba[4]=='i' && ba[5]=='n' && ba[6]=='g' && ba[7]=='e' &&
	       ba[8]=='n');

         // test the convertAll substitution mechanism
         converter.setSubstitutionBytes("{\\u%x}".getBytes());
         // "%x" becomes the char's code in four uppercase hex digits, so U+FFFD gives '{',
         // backslash-u, "FFFD" and '}'. That is eight bytes, plus eight letters, giving 16.
         ba = converter.convertAll(ca);
         assertEquals(16, ba.length);
	 assertEquals(16, converter.nextByteIndex());
	 assertEquals(true,
	       ba[ 0]=='G' && ba[ 1]=='{' &&  ba[ 2]=='\\' && ba[ 3]=='u' &&
	       ba[ 4]=='F' && ba[ 5]=='F'  && ba[ 6]=='F'  && ba[ 7]=='D' &&
	       ba[ 8]=='}' && ba[ 9]=='t'  && ba[10]=='t'  && ba[11]=='i' &&
	       ba[12]=='n' && ba[13]=='g'  && ba[14]=='e'  && ba[15]=='n');
      
	 // A non-latin char is wrapped in escapes: ESC ( 3 selects the table (3 bytes), 'G' is its
	 // code (1 byte) and ESC ( B closes the run (3 bytes), 7 in all.
	 ca = "\u0627".toCharArray(); // ARABIC LETTER ALEF
	 ba = converter.convertAll(ca);
         assertEquals(7, ba.length);
	 assertEquals(7, converter.nextByteIndex());
	 assertEquals(true,
	       ba[0]==(byte)0x1b && ba[1]=='(' && ba[2] == '3' && ba[3] == 'G' &&
	       ba[4]==(byte)0x1b && ba[5]=='(' && ba[6] == 'B');

	 // This has the same shape with designator Q: 3 + 1 + 3 = 7 bytes.
	 ca = "\u0401".toCharArray(); // CYRILLIC CAPITAL LETTER IO
	 ba = converter.convertAll(ca);
         assertEquals(7, ba.length);
	 assertEquals(7, converter.nextByteIndex());
	 assertEquals(true,
	       ba[0]==(byte)0x1b && ba[1]=='(' && ba[2] == 'Q' && ba[3] == 'd' &&
	       ba[4]==(byte)0x1b && ba[5]=='(' && ba[6] == 'B');

	 // The multibyte table is selected with ESC $ 1, and the char itself takes three bytes, so 3 +
	 // 3 + 3 = 9, the value getMaxBytesPerChar reports.
	 ca = "\u4E0D".toCharArray(); // CJK ideograph
	 ba = converter.convertAll(ca);
         assertEquals(9, ba.length);
	 assertEquals(9, converter.nextByteIndex());
	 assertEquals(true,
	       ba[0]==(byte)0x1b && ba[1]=='$' && ba[2] == '1' && ba[3] == '!' &&
	       ba[4]== '0' && ba[5] == '*' &&
	       ba[6]==(byte)0x1b && ba[7]=='(' && ba[8] == 'B');
      }
      catch (Exception ex) {
	 ex.printStackTrace();
         fail(ex.getClass().getName() + ": " + ex.getMessage());
      }
   }

   public void testConvertAllIntoEmptyArray() {System.out.println("testConvertAllIntoEmptyArray");
      // An empty output array is grown like any other that is too small.
      byte[] ba = converter.convertAll("abc".toCharArray(), new byte[0]);
      assertEquals("abc", new String(ba));
   }

   public void testIgnoredErrorInGreek() {System.out.println("testIgnoredErrorInGreek");
      // With recoverable errors ignored, a character without a MARC-8 code inside Greek is written
      // as {\\uXXXX} in the latin set, and the next Greek letter selects Greek again.
      converter.setIgnoreRecoverableErrors(true);
      byte[] ba = new byte[100];
      try {
	 char[] ca = "\u0391\u03ac\u0392".toCharArray();
	 // This five-argument convert returns the number of bytes written. Decoding with ISO-8859-1
	 // maps each byte to the char of the same value, so the string compare checks the bytes
	 // exactly.
	 int n = converter.convert(ca, 0, ca.length, ba, 0);
	 assertEquals("\u001b(SA\u001b(B{\\u03ac}\u001b(SB\u001b(B", new String(ba, 0, n, "ISO-8859-1"));
      }
      catch (Exception ex) {
         fail(ex.getClass().getName() + ": " + ex.getMessage());
      }
   }

   public void testDiacriticFirst() {System.out.println("testDiacriticFirst");
      // A combining mark with no base character before it is reported, not read from index -1.
      byte[] ba = new byte[100];
      char[] ca = "\u0308a".toCharArray();
      try {
	 // A subclass of CharConversionException also lands in the empty catch, which is the passing
	 // path.
	 converter.convert(ca, 0, ca.length, ba, 0);
	 fail("should have thrown CharConversionException");
      }
      catch (java.io.CharConversionException ex) {
      }
   }

   public void testFlush() {System.out.println("testFlush");
   }

   public void testGetBadInputLength() {System.out.println("testGetBadInputLength");
      converter.reset();
      assertEquals(0, converter.getBadInputLength());

      byte[] ba = new byte[100];
      try {
         // Unlike convertAll, convert throws on U+FFFD, and the bad-input length counts that one
         // char.
         char[] ca = "a\uFFFDc".toCharArray();

         converter.convert(ca, 0, ca.length, ba, 0, ba.length);
	 fail("should have thrown MalformedInputException");
      }
      catch (MalformedInputException ex) {
	 assertEquals(1, converter.getBadInputLength());
      }
      catch (Exception ex) {
         fail(ex.getClass().getName() + ": " + ex.getMessage());
      }
   }

   public void testGetCharacterEncoding() {System.out.println("testGetCharacterEncoding");
      assertEquals("USM94", converter.getCharacterEncoding());
   }

   public void testGetMaxBytesPerChar() {System.out.println("testGetMaxBytesPerChar");
      assertEquals(9, converter.getMaxBytesPerChar());
   }

   public void testIsDiacritic() {System.out.println("testIsDiacritic");
      assertEquals(false, converter.isDiacritic('a'));
      // U+0308 is the combining diaeresis that testConvert expects to be written as 0xE8.
      assertEquals(true, converter.isDiacritic('\u0308'));
   }

   public void testNextByteIndex() {System.out.println("testNextByteIndex");
      converter.reset();
      assertEquals(0, converter.nextByteIndex());

      byte[] ba = new byte[100];
      try {
         char[] ca = "a\uFFFDc".toCharArray();

         converter.convert(ca, 0, ca.length, ba, 0, ba.length);
	 fail("should have thrown MalformedInputException");
      }
      catch (MalformedInputException ex) {
	 // Only 'a' was written before the bad char stopped the call.
	 assertEquals(1, converter.nextByteIndex());
      }
      catch (Exception ex) {
         fail(ex.getClass().getName() + ": " + ex.getMessage());
      }

      try {
         char[] ca = "abc".toCharArray();

	 // A new call starts from the offsets passed in, so the count is 3, not 1 + 3 carried over
	 // from the failed call.
	 converter.convert(ca, 0, ca.length, ba, 0, ba.length);
	 assertEquals(3, converter.nextByteIndex());
      }
      catch (Exception ex) {
         fail(ex.getClass().getName() + ": " + ex.getMessage());
      }
   }

   public void testNextCharIndex() {System.out.println("testNextCharIndex");
      converter.reset();
      assertEquals(0, converter.nextCharIndex());

      byte[] ba = new byte[100];
      try {
         char[] ca = "a\uFFFDc".toCharArray();

         converter.convert(ca, 0, ca.length, ba, 0, ba.length);
	 fail("should have thrown MalformedInputException");
      }
      catch (MalformedInputException ex) {
	 // The char index stops on the bad char at index 1 rather than moving past it.
	 assertEquals(1, converter.nextCharIndex());
      }
      catch (Exception ex) {
         fail(ex.getClass().getName() + ": " + ex.getMessage());
      }

      try {
         char[] ca = "abc".toCharArray();

	 converter.convert(ca, 0, ca.length, ba, 0, ba.length);
	 assertEquals(3, converter.nextCharIndex());
      }
      catch (Exception ex) {
         fail(ex.getClass().getName() + ": " + ex.getMessage());
      }
   }

   public void testReset() {System.out.println("testReset");
      converter.reset();

      assertEquals(0, converter.getBadInputLength());
      assertEquals(0, converter.nextByteIndex());
      assertEquals(0, converter.nextCharIndex());

      byte[] ba = new byte[100];
      try {
         char[] ca = "a\uFFFDc".toCharArray();

	 // If this call does not throw, the checks in the catch are skipped, but the checks after
	 // reset() still run.
	 converter.convert(ca, 0, ca.length, ba, 0, ba.length);
      }
      catch (MalformedInputException ex) {
	 assertEquals(1, converter.getBadInputLength());
	 assertEquals(1, converter.nextByteIndex());
	 assertEquals(1, converter.nextCharIndex());
      }
      catch (Exception ex) {
         fail(ex.getClass().getName() + ": " + ex.getMessage());
      }

      // reset() must clear all three counters left behind by the failed call.
      converter.reset();

      assertEquals(0, converter.getBadInputLength());
      assertEquals(0, converter.nextByteIndex());
      assertEquals(0, converter.nextCharIndex());
   }

   public void testStart() {System.out.println("testStart");
      byte[] ba = new byte[100];

      // start() writes the table's designation escape at the given offset and returns its length.
      // Both escapes are 3 bytes, and ESC ( S is the one written before each Greek letter in
      // testIgnoredErrorInGreek.
      assertEquals(3, converter.start(converter.greek, ba, 0));
      assertTrue(
	 ba[0]==(byte)0x1b && ba[1]=='(' && ba[2] == 'S');

      assertEquals(3, converter.start(converter.eacc, ba, 0));
      assertTrue(
	 ba[0]==(byte)0x1b && ba[1]=='$' && ba[2] == '1');
   }

   public void testToString() {System.out.println("testToString");
      converter.reset();
      String s = converter.toString();
      assertTrue(s.indexOf("CharToByteUSM94") >= 0);
      // Each counter must appear as name=value with no spaces, so these checks depend on the exact
      // format of toString().
      assertTrue(s.indexOf("charOff=0") >= 0);
      assertTrue(s.indexOf("byteOff=0") >= 0);
      assertTrue(s.indexOf("inEnd=0") >= 0);
      assertTrue(s.indexOf("outEnd=0") >= 0);
   }

   public void testWhichTable() {System.out.println("testWhichTable");
      assertEquals(converter.latin, converter.whichTable('a'));
      // Two Greek letters map to different tables, alpha to greekSymbols and delta to greek, so
      // the choice is made char by char.
      assertEquals(converter.greekSymbols, converter.whichTable('\u03B1'));
      assertEquals(converter.greek, converter.whichTable('\u03B4'));
      assertEquals(converter.eacc, converter.whichTable('\u4E0D'));
      // A null result, not an exception, means no table covers the char.
      assertNull(converter.whichTable('\u4E12')); // an un-supported char
   }
}
