package ORG.fenrotra.LocalByteConverter;

import ORG.fenrotra.LocalCharConverter.ConversionBufferFullException;
import ORG.fenrotra.LocalCharConverter.MalformedInputException;
import ORG.fenrotra.LocalCharConverter.UnicodeTable;
import ORG.fenrotra.LocalCharConverter.Uni2BasicArabicTable;
import ORG.fenrotra.LocalCharConverter.Uni2BasicCyrillicTable;
import ORG.fenrotra.LocalCharConverter.Uni2ExtendedArabicTable;
import ORG.fenrotra.LocalCharConverter.Uni2ExtendedCyrillicTable;
import ORG.fenrotra.LocalCharConverter.Uni2GreekSymbolsTable;
import ORG.fenrotra.LocalCharConverter.Uni2GreekTable;
import ORG.fenrotra.LocalCharConverter.Uni2HebrewTable;
import ORG.fenrotra.LocalCharConverter.Uni2LatinTable;
import ORG.fenrotra.LocalCharConverter.Uni2SubscriptsTable;
import ORG.fenrotra.LocalCharConverter.Uni2SuperscriptsTable;
import ORG.fenrotra.LocalCharConverter.UnknownCharacterException;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * <p>MARC-8 (USM94) to Unicode, the reverse of CharToByteUSM94.</p>
 *
 * <p>Bytes 0x21-0x7E are read in the G0 set and 0xA0-0xFF in the G1 set; 0x80-0x9F are ANSEL's.
 * G0 starts as ASCII and G1 as ANSEL. ESC ( F or ESC , F makes set F the G0 set, ESC ) F or
 * ESC - F the G1 set (F: B ASCII, E ANSEL, 2 Hebrew, 3/4 basic/extended Arabic, N/Q
 * basic/extended Cyrillic, S Greek). ESC s, ESC g, ESC b and ESC p make G0 ASCII, Greek symbols,
 * subscripts and superscripts. ESC $ 1 (or ESC $ ( 1, ESC $ , 1) makes G0 EACC, read three bytes
 * per character. 0x20 and 0xA0 are spaces in every single-byte set.</p>
 *
 * <p>In MARC-8 a combining mark comes before the character it modifies, in Unicode after it, so
 * marks are held until the next character has been written. The sets chosen carry over from one
 * convert call to the next until reset; held marks only when a call stops early, as marks still
 * held at the end of the input are written, followed by a space.</p>
 *
 * <p>The single-byte tables are the Uni2*Table classes read backwards (ANSEL is
 * Ansel2UnicodeConversionTable); EACC is the generated EaccTables.</p>
 */
public class ByteToCharUSM94 extends LocalByteConverter
{
  private final static int[][] EACC = loadEaccTables();
  private final static ConversionTable ANSEL = new Ansel2UnicodeConversionTable();
  private final static ConversionTable ASCII = invert( "ascii", new Uni2LatinTable(), 0x7e );
  private final static ConversionTable BASIC_ARABIC = invert( "basicArabic", new Uni2BasicArabicTable(), 0xfe );
  private final static ConversionTable EXTENDED_ARABIC = invert( "extendedArabic", new Uni2ExtendedArabicTable(), 0xfe );
  private final static ConversionTable BASIC_CYRILLIC = invert( "basicCyrillic", new Uni2BasicCyrillicTable(), 0xfe );
  private final static ConversionTable EXTENDED_CYRILLIC = invert( "extendedCyrillic", new Uni2ExtendedCyrillicTable(), 0xfe );
  private final static ConversionTable GREEK = invert( "greek", new Uni2GreekTable(), 0xfe );
  private final static ConversionTable GREEK_SYMBOLS = invert( "greekSymbols", new Uni2GreekSymbolsTable(), 0xfe );
  private final static ConversionTable HEBREW = invert( "hebrew", new Uni2HebrewTable(), 0xfe );
  private final static ConversionTable SUBSCRIPTS = invert( "subscripts", new Uni2SubscriptsTable(), 0xfe );
  private final static ConversionTable SUPERSCRIPTS = invert( "superscripts", new Uni2SuperscriptsTable(), 0xfe );

  private ConversionTable g0, g1;
  /** G0 is EACC; g0 is then unused. */
  private boolean g0Eacc;
  private char[] marks = new char[4];
  private int numMarks;

  private int byteOff, charOff, badInputLength;
  private int maxCharsPerByte = 1;
  /** What makeSubstitutionChars names: the set and the hex of the bad bytes. */
  private String badSetName = "", badHex = "";

  public ByteToCharUSM94()
  {
    reset();
  }

  /**
   * The EACC-to-Unicode tables, indexed by the first byte of the code and then by the other two.
   * Unused first bytes are null.
   */
  public static int[][] getEaccTables()
  {
    return EACC;
  }

  private static int[][] loadEaccTables()
  {
    int[][] tables = new int[256][];
    try
    {
      Method[] methods = EaccTables.class.getDeclaredMethods();
      for ( int i = 0; i < methods.length; i++ )
      {
        String name = methods[i].getName();
        if ( name.startsWith( "initTable" ) )
        {
          tables[Integer.parseInt( name.substring( 9 ), 16 )] = (int[]) methods[i].invoke( null );
        }
      }
    }
    catch ( Exception e )
    {
      throw new RuntimeException( "EaccTables: " + e );
    }
    return tables;
  }

  /**
   * A byte-to-Unicode table made from a Unicode-to-byte table, for the codes 0x21 to maxCode that
   * are not controls. The G0 and G1 forms of a code share a slot.
   */
  private static ConversionTable invert( String name, UnicodeTable table, int maxCode )
  {
    ConversionTable t = new ConversionTable();
    t.name = name;
    t.value = new int[128];
    t.isDiacritic = new boolean[128];
    Arrays.fill( t.value, 0xfffd );
    for ( int c = 0; c < 0x10000; c++ )
    {
      int code = table.convert( (char) c );
      if ( code > 0x20 && code <= maxCode && (code < 0x7f || code > 0xa0) )
      {
        int type = Character.getType( (char) c );
        t.value[code & 0x7f] = c;
        t.isDiacritic[code & 0x7f] = type == Character.NON_SPACING_MARK
            || type == Character.ENCLOSING_MARK || type == Character.COMBINING_SPACING_MARK;
      }
    }
    return t;
  }

  public int convert( byte[] inBuf, int inStart, int inEnd, char[] outBuf, int outStart, int outEnd )
      throws MalformedInputException, UnknownCharacterException, ConversionBufferFullException
  {
    byteOff = inStart;
    charOff = outStart;
    badInputLength = 0;
    while ( byteOff < inEnd )
    {
      int b = inBuf[byteOff] & 0xff;
      if ( b == 0x1b )
      {
        byteOff += escape( inBuf, inEnd );
        continue;
      }
      int len = 1, c;
      boolean diacritic = false;
      String setName;
      if ( g0Eacc && b < 0x80 )
      {
        setName = "EACC";
        if ( inEnd - byteOff < 3 )
        {
          throw malformed( inBuf, inEnd - byteOff, setName );
        }
        len = 3;
        int[] t = EACC[b];
        int rest = (inBuf[byteOff + 1] & 0xff) << 8 | inBuf[byteOff + 2] & 0xff;
        c = t != null && rest < t.length && t[rest] != 0 ? t[rest] : 0xfffd;
      }
      else if ( (b & 0x7f) == 0x20 )
      {
        setName = "ascii";
        c = ' ';
      }
      else
      {
        ConversionTable table = b < 0x80 ? g0 : b < 0xa0 ? ANSEL : g1;
        setName = table.name;
        c = table.value[b & 0x7f];
        diacritic = table.isDiacritic[b & 0x7f];
      }

      if ( c == 0xfffd )
      {
        badInputLength = len;
        badSetName = setName;
        badHex = hex( inBuf, byteOff, len );
        if ( !subMode && !ignoreRecoverableErrors )
        {
          throw new UnknownCharacterException( "no character for 0x" + badHex + " in " + setName );
        }
        char[] sub = makeSubstitutionChars();
        if ( charOff + sub.length + numMarks > outEnd )
        {
          throw new ConversionBufferFullException();
        }
        System.arraycopy( sub, 0, outBuf, charOff, sub.length );
        charOff += sub.length;
        charOff += writeMarks( outBuf, charOff );
      }
      else if ( diacritic )
      {
        if ( numMarks == marks.length )
        {
          marks = Arrays.copyOf( marks, numMarks * 2 );
        }
        marks[numMarks++] = (char) c;
      }
      else
      {
        if ( charOff + 1 + numMarks > outEnd )
        {
          throw new ConversionBufferFullException();
        }
        outBuf[charOff++] = (char) c;
        charOff += writeMarks( outBuf, charOff );
      }
      byteOff += len;
    }
    // Marks with nothing after them are written, followed by a space.
    if ( numMarks > 0 )
    {
      if ( charOff + numMarks + 1 > outEnd )
      {
        throw new ConversionBufferFullException();
      }
      charOff += writeMarks( outBuf, charOff );
      outBuf[charOff++] = ' ';
    }
    return charOff - outStart;
  }

  /**
   * Reads the escape sequence at byteOff, chooses the set it names and returns its length.
   */
  private int escape( byte[] inBuf, int inEnd ) throws MalformedInputException
  {
    String setName = g0Eacc ? "EACC" : g0.name;
    if ( inEnd - byteOff < 2 )
    {
      throw malformed( inBuf, 1, setName );
    }
    byte b1 = inBuf[byteOff + 1];
    switch ( b1 )
    {
      case 's':
        g0 = ASCII;
        break;
      case 'g':
        g0 = GREEK_SYMBOLS;
        break;
      case 'b':
        g0 = SUBSCRIPTS;
        break;
      case 'p':
        g0 = SUPERSCRIPTS;
        break;
      case '(':
      case ',':
      case ')':
      case '-':
        if ( inEnd - byteOff < 3 )
        {
          throw malformed( inBuf, 2, setName );
        }
        ConversionTable t = singleByteSet( inBuf[byteOff + 2] );
        if ( t == null )
        {
          throw malformed( inBuf, 3, setName );
        }
        if ( b1 == ')' || b1 == '-' )
        {
          g1 = t;
          return 3;
        }
        g0 = t;
        g0Eacc = false;
        return 3;
      case '$':
        int len = 3;
        if ( inEnd - byteOff > 2 && (inBuf[byteOff + 2] == '(' || inBuf[byteOff + 2] == ',') )
        {
          len = 4;
        }
        if ( inEnd - byteOff < len )
        {
          throw malformed( inBuf, len - 1, setName );
        }
        if ( inBuf[byteOff + len - 1] != '1' )
        {
          throw malformed( inBuf, len, setName );
        }
        g0Eacc = true;
        return len;
      default:
        throw malformed( inBuf, 1, setName );
    }
    g0Eacc = false;
    return 2;
  }

  private static ConversionTable singleByteSet( byte finalByte )
  {
    switch ( finalByte )
    {
      case 'B': return ASCII;
      case 'E': return ANSEL;
      case '2': return HEBREW;
      case '3': return BASIC_ARABIC;
      case '4': return EXTENDED_ARABIC;
      case 'N': return BASIC_CYRILLIC;
      case 'Q': return EXTENDED_CYRILLIC;
      case 'S': return GREEK;
      default: return null;
    }
  }

  private MalformedInputException malformed( byte[] inBuf, int len, String setName )
  {
    badInputLength = len;
    badSetName = setName;
    badHex = hex( inBuf, byteOff, len );
    return new MalformedInputException( "bad sequence 0x" + badHex + " in " + setName );
  }

  private static String hex( byte[] buf, int off, int len )
  {
    StringBuffer sb = new StringBuffer();
    for ( int i = off; i < off + len; i++ )
    {
      sb.append( Character.forDigit( (buf[i] >> 4) & 0xf, 16 ) ).append( Character.forDigit( buf[i] & 0xf, 16 ) );
    }
    return sb.toString();
  }

  private int writeMarks( char[] outBuf, int outOff )
  {
    int n = numMarks;
    System.arraycopy( marks, 0, outBuf, outOff, n );
    numMarks = 0;
    return n;
  }

  /**
   * Writes the combining marks still held. When they do not fit, the exception's message is the
   * number of chars they need.
   */
  public int flush( char[] outBuf, int outStart, int outEnd )
      throws MalformedInputException, ConversionBufferFullException
  {
    if ( outStart + numMarks > outEnd )
    {
      throw new ConversionBufferFullException( String.valueOf( numMarks ) );
    }
    return writeMarks( outBuf, outStart );
  }

  public int getBadInputLength()
  {
    return badInputLength;
  }

  public String getCharacterEncoding()
  {
    return "USM94";
  }

  public int getMaxCharsPerByte()
  {
    return maxCharsPerByte;
  }

  protected void setMaxCharsPerByte( int maxCharsPerByte )
  {
    this.maxCharsPerByte = maxCharsPerByte;
  }

  /**
   * The substitution for the last bad input. With a "%x" in the substitution chars, the set's name,
   * " 0x" and the bad bytes in hex go in its place, e.g. "{ansel 0xdd}" for "{%x}".
   */
  public char[] makeSubstitutionChars()
  {
    if ( subChars2 == null )
    {
      return subChars.clone();
    }
    return (new String( subChars ) + badSetName + " 0x" + badHex + new String( subChars2 )).toCharArray();
  }

  public int nextByteIndex()
  {
    return byteOff;
  }

  public int nextCharIndex()
  {
    return charOff;
  }

  public void reset()
  {
    g0 = ASCII;
    g1 = ANSEL;
    g0Eacc = false;
    numMarks = 0;
    byteOff = charOff = badInputLength = 0;
  }
}
