/*
 * Converts Unicode chars to USM94 bytes by looking each char up in a set of per-script tables and
 * writing an escape sequence, through start, whenever the active table changes. There are two
 * convert entry points. The six-argument one keeps its progress in the charOff and byteOff fields,
 * which callers read back through nextCharIndex and nextByteIndex after a return or an exception.
 * The five-argument one works on local offsets and throws CharConversionException. Both begin in
 * the latin table and end the output in latin. A char with no table is decomposed, and the
 * decomposed chars are converted in its place. Diacritics are written ahead of the byte they
 * modify. The shortSequence field carries over between calls to start and decides how the
 * converter escapes back to latin.
 */
package ORG.fenrotra.LocalCharConverter;

import java.io.CharConversionException;

/**
 *  A <code>
 *  LocalCharConverter </code>
 *  for the 1994 ANSI/ISO LATIN/CYRILLIC/GREEK/SUPERSCRIPT/SUBSCRIPT/HEBREW
 *  Unicode-to-byte translation tables.
 */
public class CharToByteUSM94 extends LocalCharConverter
{
  /**
   * One instance of each table is created for the class, and every converter's table fields start
   * out pointing at these same objects.
   */
  private final static UnicodeTable BASIC_ARABIC_TABLE = new Uni2BasicArabicTable();
  private final static UnicodeTable EXTENDED_ARABIC_TABLE = new Uni2ExtendedArabicTable();
  private final static UnicodeTable BASIC_CYRILLIC_TABLE = new Uni2BasicCyrillicTable();
  private final static UnicodeTable EXTENDED_CYRILLIC_TABLE = new Uni2ExtendedCyrillicTable();
  private final static UnicodeTable GREEK_TABLE = new Uni2GreekTable();
  private final static UnicodeTable GREEK_SYMBOLS_TABLE = new Uni2GreekSymbolsTable();
  private final static UnicodeTable HEBREW_TABLE = new Uni2HebrewTable();
  private final static UnicodeTable LATIN_TABLE = new Uni2LatinTable();
  private final static UnicodeTable SUBSCRIPTS_TABLE = new Uni2SubscriptsTable();
  private final static UnicodeTable SUPERSCRIPTS_TABLE = new Uni2SuperscriptsTable();
  private final static UnicodeTable EACC_TABLE = new EaccTables();
  private final static UnicodeDecomposition DECOMPOSE_TABLE = new UnicodeDecomposition();

  final static boolean  debug = false;

  /**
   * start and whichTable compare tables by identity against these fields, so any table used during
   * conversion must be one of them.
   */
  protected UnicodeTable basicArabic = BASIC_ARABIC_TABLE;
  protected UnicodeTable basicCyrillic;
  protected UnicodeTable eacc;
  protected UnicodeTable extendedArabic = EXTENDED_ARABIC_TABLE;
  protected UnicodeTable extendedCyrillic;
  protected UnicodeTable greek;
  protected UnicodeTable greekSymbols;
  protected UnicodeTable hebrew;
  protected UnicodeTable latin;
  protected UnicodeTable subscripts;
  protected UnicodeTable superscripts;
  /**
   * Set to 1 only when an unmapped U+FFFD is met outside substitution mode, so the caller can skip
   * that one char after MalformedInputException; each six-argument convert resets it to 0.
   */
  private int  badInputLength;
  /**
   * Limit of the current six-argument call; it is moved when a decomposed buffer replaces the
   * input, and toString reports it.
   */
  private int  inEnd;

  // temporary fields.  these need to be made into local variables
  // for multithreaded applications.
  private int  outEnd;
  protected UnicodeDecomposition decomposeTable;

  /**
   * True while the last escape was a two-byte one, or when no escape has been written yet in this
   * call; start then uses ESC s rather than ESC ( B to return to latin.
   */
  protected boolean shortSequence;

  /**
   * basicArabic and extendedArabic are set in their declarations, so only the other tables are
   * assigned here.
   */
  public CharToByteUSM94()
  {
    basicCyrillic = BASIC_CYRILLIC_TABLE;
    extendedCyrillic = EXTENDED_CYRILLIC_TABLE;
    greek = GREEK_TABLE;
    greekSymbols = GREEK_SYMBOLS_TABLE;
    hebrew = HEBREW_TABLE;
    latin = LATIN_TABLE;
    subscripts = SUBSCRIPTS_TABLE;
    superscripts = SUPERSCRIPTS_TABLE;
    eacc = EACC_TABLE;
    decomposeTable = DECOMPOSE_TABLE;
  }

  /**
   * <code>
   * canConvert </code>
   * checks whether any of the converter's tables has a mapping for <code>
   * chr </code> .
   *
   * @param chr the character to check
   * @return    true if character can be converted, and false otherwise
   */
  public boolean canConvert( char chr )
  {
    // A char that can only be handled through decomposition has no table, so it counts as
    // unconvertible here.
    if ( whichTable( chr ) != null )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Converts input from inStartOffset up to inEndOffset into output from outStartOffset, leaving
   * the resume positions in charOff and byteOff, and returns the number of bytes written,
   * including escapes.
   */
  public int convert( char[] input, int inStartOffset, int inEndOffset,
      byte[] output, int outStartOffset, int outEndOffset ) throws MalformedInputException,
      UnknownCharacterException, ConversionBufferFullException
  {
    boolean justChangedTables = false;
    int  successfullyConverted = 0;
    UnicodeTable lastTable, table;
    // Each call assumes the output starts in latin, so no escape is needed before latin chars at
    // the start.
    lastTable = table = latin;
    inEnd = inEndOffset;
    outEnd = outEndOffset;
    badInputLength = 0;
    shortSequence = true;

    char c;
    charOff = inStartOffset;
    byteOff = outStartOffset;

    while ( charOff < inEnd )
    {
      // The worst case of nine bytes is checked before each char, so a buffer-full exception
      // leaves both offsets at the start of an unconverted char; for example, byteOff 95 with
      // outEnd 100 gives 104 > 100 and throws.
      if (byteOff + getMaxBytesPerChar() > outEnd)
      {
        throw new ConversionBufferFullException();
      }
      int  b;

      c = input[charOff];
      // A table's convert returns 0 for a char it cannot map.
      b = table.convert( c );

      convertChar:
      {
        if ( b == 0 )
        {
          // This character is NOT in the current table.

          // Try the previously used table first
          if ( lastTable != null && lastTable.convert( c ) != 0 )
          {
            // Swapping keeps the two most recent tables at hand, so text that alternates between
            // two scripts avoids a full whichTable search.
            UnicodeTable   temp;
            temp       = table;
            table      = lastTable;
            lastTable  = temp;
          }
          else
          {
            UnicodeTable   tempTable;
            char       [] decomposeBuf;

            // See if there's a table
            tempTable = whichTable( c );

            // If no table, then don't mess up the lastTable.
            // The problem with assigning one here is that
            // lastTable may already have a table assigned to
            // it from an earlier character translation when
            // doing composite characters. So, we always assign
            // it below, before calling whichTable.
            if ( tempTable == null )
            {
              // The decomposed chars, when there are any, replace the input buffer for the rest of
              // this call.
              decomposeBuf = decomposeTable.decompose( input, charOff, inEnd );

              if ( decomposeBuf != null )
              {
                // Setting charOff to -1 and decrementing byteOff cancels the increments at the end
                // of the loop, so conversion resumes at index 0 of the decomposed buffer and at
                // the same output byte.
                successfullyConverted += charOff - inStartOffset;
                input           = decomposeBuf;
                charOff            = -1;
                inStartOffset      = 0;
                inEnd            = input.length;
                byteOff--;

                break convertChar;
              }
            }

            // tempTable may be null here; lastTable keeps the previous table so the substitution
            // branch can tell whether an escape back to latin is needed.
            lastTable = table;
            table     = tempTable;
          }

          if ( table == null )
          {
            if (subMode)
            {
              // Substitution text is written in the latin set, so an escape to latin comes first
              // unless the previous table was already latin.
              if ( lastTable != latin )
              {
                justChangedTables = true;
                byteOff += start( latin, output, byteOff ); // table == latin
              }
              table = lastTable = latin;

              if (subBytes.length + byteOff >= outEnd)
              {
                throw new ConversionBufferFullException();
              }
              System.arraycopy(subBytes, 0, output, byteOff, subBytes.length);
              byteOff += subBytes.length;
              if (subBytes2 != null)
              {
                if (subBytes2.length + 6 + byteOff >= outEnd)
                {
                  byteOff -= subBytes.length;
                  throw new ConversionBufferFullException();
                }
                // The hex code is padded with zeros to a multiple of four digits; for example,
                // 0x3B1 gives "3B1", which has three digits, so one '0' is added, giving "03B1". A
                // char has at most four hex digits, which fits within the six bytes reserved.
                String hexStr = Integer.toHexString((int) c).toUpperCase();
                if (hexStr.length() % 4 != 0)
                {
                  for (int i = 0; i < 4 - (hexStr.length()) % 4; i++)
                  {
                    output[byteOff++] = (byte) '0';
                  }
                }
                for (int i = 0; i < hexStr.length(); i++)
                {
                  output[byteOff++] = (byte) hexStr.charAt(i);
                }
                System.arraycopy(subBytes2, 0, output, byteOff, subBytes2.length);
                byteOff += subBytes2.length;
              }
              byteOff--; // this will be incremented before next loop iteration
              // Both table and lastTable are latin at this point, so the next char is looked up
              // starting from latin.
              table = lastTable;
              break convertChar;
            }
            else if ( c == '\ufffd' )
            {
              // Only an unmapped U+FFFD is treated as malformed input, one char long; any other
              // unmapped char is reported as unknown.
              badInputLength = 1;

              throw new MalformedInputException();
            }
            else
            {
              throw new UnknownCharacterException(
                  "Can't translate character '" + c + "'(0x" + Integer.toHexString( c ) + ")" );
            }
          }
          else
          {
            justChangedTables = true;
            // The escape is written first, and then b is looked up again, because the earlier
            // lookup was made in the old table and returned 0.
            byteOff += start( table, output, byteOff );
            b = table.convert( c );
          }
        }

        // Outside latin and eacc, codes above 0x9F are lowered by 128; for example, 0xC1 becomes
        // 0x41.
        if ( table != latin && table != eacc && b > 0x9f )
        {
          b -= 128;
        }

        // A diacritic at output index 0 has no byte to attach to, so it gets substitution text in
        // substitution mode and is malformed input otherwise.
        if ( isDiacritic( c ) )
        {
          if ( byteOff == 0 )
          {
            if (!subMode)
            {
              throw new MalformedInputException( "Diacritic without character to modify" );
            }
            if (subBytes.length + byteOff >= outEnd)
            {
              throw new ConversionBufferFullException();
            }
            System.arraycopy(subBytes, 0, output, byteOff, subBytes.length);
            byteOff += subBytes.length;
            if (subBytes2 != null)
            {
              if (subBytes2.length + 6 + byteOff >= outEnd)
              {
                byteOff -= subBytes.length;
                throw new ConversionBufferFullException();
              }
              String hexStr = Integer.toHexString((int) c).toUpperCase();
              if (hexStr.length() % 4 != 0)
              {
                for (int i = 0; i < 4 - (hexStr.length()) % 4; i++)
                {
                  output[byteOff++] = (byte) '0';
                }
              }
              for (int i = 0; i < hexStr.length(); i++)
              {
                output[byteOff++] = (byte) hexStr.charAt(i);
              }
              System.arraycopy(subBytes2, 0, output, byteOff, subBytes2.length);
              byteOff += subBytes2.length;
            }
            byteOff--; // this will be incremented before next loop iteration
            table = lastTable;
          }
          else
          {
            // diacritics precede the character they modify
            output[ byteOff ] = output[ byteOff - 1 ];
            // Together with the line above, this moves the preceding byte forward one place and
            // puts the diacritic in its slot, so the mark is written before the char it follows in
            // the input.
            output[ byteOff - 1 ] = (byte)b;
          }
        }
        else
        {
          if ( table == eacc )
          {
            // EACC codes are three bytes, written high to low; for example, b = 0x213021 gives
            // 0x21, 0x30, 0x21. byteOff is left on the last byte for the loop's increment.
            output[ byteOff++ ] = (byte) (b / 65536);
            output[ byteOff++ ] = (byte) ((b & 0xffff) / 256);
            output[ byteOff ] = (byte) (b & 0xff);
          }
          else
          {
            output[ byteOff ] = (byte) b;
          }
          justChangedTables = false;
        }
      }
      charOff++;
      byteOff++;
    }

    // Escapes back to latin if another table is still active, so the returned output ends in the
    // latin set.
    if ( table != latin )
    {
      byteOff += start( latin, output, byteOff );
    }
    return byteOff - outStartOffset;
  }

  public int convert( char[] charBuf, int startCharOffset, int charLen, byte[] byteBuf,
      int startByteOffset ) throws CharConversionException
  {
    boolean        justChangedTables = false;

    int maxCharOffset = startCharOffset + charLen;

    UnicodeTable   lastTable, table;
    lastTable = null;
    table     = latin;

    char           c;
    shortSequence = true;

    int  charOffset = startCharOffset, byteOffset = startByteOffset;

    while ( charOffset < maxCharOffset )
    {
      int  b;

      c = charBuf[charOffset];

      b = table.convert( c );

      convertChar:
      {
        if ( b == 0 )
        {
          // This character is NOT in the current table.

          // Try the previously used table first
          if ( lastTable != null && lastTable.convert( c ) != 0 )
          {
            UnicodeTable   temp;
            temp       = table;
            table      = lastTable;
            lastTable  = temp;
          }
          else
          {
            UnicodeTable   tempTable;
            char       [] decomposeBuf;

            // See if there's a table
            tempTable = whichTable( c );

            // If no table, then don't mess up the lastTable.
            // The problem with assigning one here is that
            // lastTable may already have a table assigned to
            // it from an earlier character translation when
            // doing composite characters. So, we always assign
            // it below, before calling whichTable.
            if ( tempTable == null )
            {
              decomposeBuf = decomposeTable
                  .decompose( charBuf, charOffset, maxCharOffset );

              if ( decomposeBuf != null )
              {
                // Decomposition works as in the six-argument form: the offsets are set back by one
                // so the loop's increments land on index 0 and on the same output byte.
                charBuf            = decomposeBuf;
                charOffset         = -1;
                maxCharOffset      = charBuf.length;
                byteOffset--;

                break convertChar;
              }
            }

            lastTable = table;
            table     = tempTable;
          }

          if ( table == null )
          {
            if (ignoreRecoverableErrors)
            {
              // write the character as {\\uXXXX}, in the latin set
              if ( lastTable != latin )
              {
                byteOffset += start( latin, byteBuf, byteOffset );
              }
              table          = latin;
              byteBuf[byteOffset++] = '{';
              byteBuf[byteOffset++] = '\\';
              byteBuf[byteOffset++] = 'u';
              String hexStr = Integer.toHexString(c);
              for (int i = 0; i < 4 - hexStr.length(); i++)
              {
                byteBuf[byteOffset++] = '0';
              }
              for (int i = 0; i < hexStr.length(); i++)
              {
                byteBuf[byteOffset++] = (byte) hexStr.charAt(i);
              }
              // The closing brace is written without advancing, because the loop's increment moves
              // past it.
              byteBuf[byteOffset] = '}';
              break convertChar;
            }

            throw new CharConversionException(
                "Can't translate character '" + c + "'(0x" + Integer.toHexString( c ) + ")" );
          }
          justChangedTables = true;
          byteOffset += start( table, byteBuf, byteOffset );
          b = table.convert( c );
        }

        if ( table != latin && table != eacc && b > 0x9f )
        {
          b -= 128;
        }

        if ( isDiacritic( c ) )
        {
          // When the diacritic itself caused a table switch, the code steps back three bytes and
          // shifts the earlier bytes forward one place to put the diacritic ahead of them. It
          // reaches further back when the previous table was eacc, whose codes are three bytes.
          // table then returns to lastTable.
          if ( justChangedTables )
          {
            // put the diacritic before the preceding character and its escape sequence
            byteOffset -= 3;
            if (lastTable == eacc)
            {
              byteBuf[ byteOffset ] = byteBuf[ byteOffset - 1 ];
                           byteBuf[ byteOffset - 1 ] = byteBuf[ byteOffset - 2 ];
                           byteBuf[ byteOffset - 2 ] = byteBuf[ byteOffset - 3 ];
                           byteBuf[ byteOffset - 3 ] = byteBuf[ byteOffset - 4 ];
                           byteBuf[ byteOffset - 4 ] = byteBuf[ byteOffset - 5 ];
                           byteBuf[ byteOffset - 5 ] = byteBuf[ byteOffset - 6 ];
                           byteBuf[ byteOffset - 6 ] = (byte)b;
            }
            else
            {
              byteBuf[ byteOffset ] = byteBuf[ byteOffset - 1 ];
                           byteBuf[ byteOffset - 1 ] = byteBuf[ byteOffset - 2 ];
                           byteBuf[ byteOffset - 2 ] = byteBuf[ byteOffset - 3 ];
                           byteBuf[ byteOffset - 3 ] = byteBuf[ byteOffset - 4 ];
                           byteBuf[ byteOffset - 4 ] = (byte)b;
            }
            table = lastTable;
          }
          else
          {
            // A diacritic at output index 0 has nothing before it to modify.
            if ( byteOffset == 0 )
            {
              throw new CharConversionException( "Diacritic without character to modify" );
            }
            byteBuf[ byteOffset ] = byteBuf[ byteOffset - 1 ];
            byteBuf[ byteOffset - 1 ] = (byte)b;
          }
        }
        else
        {
          if ( table == eacc )
          {
            byteBuf[ byteOffset++ ] = (byte) (b / 65536);
            byteBuf[ byteOffset++ ] = (byte) ((b & 0xffff) / 256);
            byteBuf[ byteOffset ] = (byte) (b & 0xff);
          }
          else
          {
            byteBuf[ byteOffset ] = (byte)b;
          }
        }
        justChangedTables = false;
      }
      charOffset++;
      byteOffset++;
    }

    if ( table != latin )
    {
      byteOffset += start( latin, byteBuf, byteOffset );
    }
    return byteOffset - startByteOffset;
  }

  /**
   * <code>
   * flush </code>
   * resets the converter state; no bytes are written.
   */
  public int flush( byte[] output, int outStart, int outEnd ) throws MalformedInputException,
      ConversionBufferFullException
  {
    // Nothing is pending, since convert already ends in latin; this only clears the positions
    // through reset.
    reset();

    return 0;
  }

  public int getBadInputLength()
  {
    return badInputLength;
  }

  /**
   * <code>
   * getCharacterEncoding </code>
   * returns the name of the character encoding scheme.
   *
   * @return    The name of the character encoding for the
   *      chararacter input stream
   */
  public String getCharacterEncoding()
  {
    return "USM94";
  }

  /**
   * <code>
   * getMaxBytesPerChar </code>
   * returns the maximum length byte sequence this converter may generate for
   * one character.
   *
   * @return    the <code>
   * int </code> 9.
   */
  public int getMaxBytesPerChar()
  {
    // The six-argument convert requires this many free bytes before it converts each char.
    return 9;
  }

  public boolean isDiacritic( char c )
  {
    // Combining spacing, enclosing and non-spacing marks count as diacritics; every other char
    // type does not.
    switch ( Character.getType( c ) )
    {
      case Character.COMBINING_SPACING_MARK:
      case Character.ENCLOSING_MARK:
      case Character.NON_SPACING_MARK:
        return true;
    }
    return false;
  }

  public int nextByteIndex()
  {
    // These positions persist between calls and stay valid after convert returns or throws, which
    // lets a caller resume.
    return byteOff;
  }

  public int nextCharIndex()
  {
    return charOff;
  }

  public void reset()
  {
    // Positions and limits go back to 0; shortSequence and the table fields are left unchanged.
    outEnd = inEnd = charOff = byteOff = badInputLength = 0;
  }

  /**
   * Writes ESC plus one or two bytes selecting table at offset and returns 2 or 3, which callers
   * add to their output position. Subscripts, superscripts, greekSymbols, and latin after a short
   * sequence take two bytes; every other table takes three bytes and clears shortSequence, so the
   * next return to latin is ESC ( B.
   */
  protected int start( UnicodeTable table, byte[] buf, int offset )
  {
    buf[ offset++ ] = (byte) '\033';
    if ( table == subscripts )
    {
      buf[ offset ] = 'b';
      shortSequence = true;

      return 2;
    }
    else if ( table == superscripts )
    {
      buf[ offset ] = 'p';
      shortSequence = true;

      return 2;
    }
    else if ( table == greekSymbols )
    {
      buf[ offset ] = 'g';
      shortSequence = true;

      return 2;
    }
    else if ( table == latin && shortSequence )
    {
      buf[ offset ] = 's';
      shortSequence = true;

      return 2;
    }
    else
    {
      if ( table == latin )
      {
        buf[ offset++ ] = (byte) '(';
        buf[ offset ] = 'B';
      }
      else if ( table == basicArabic )
      {
        buf[ offset++ ] = (byte) '(';
        buf[ offset ] = '3';
      }
      else if ( table == extendedArabic )
      {
        buf[ offset++ ] = (byte) '(';
        buf[ offset ] = '4';
      }
      else if ( table == basicCyrillic )
      {
        buf[ offset++ ] = (byte) '(';
        buf[ offset ] = 'N';
      }
      else if ( table == extendedCyrillic )
      {
        buf[ offset++ ] = (byte) '(';
        buf[ offset ] = 'Q';
      }
      else if ( table == greek )
      {
        buf[ offset++ ] = (byte) '(';
        buf[ offset ] = 'S';
      }
      else if ( table == hebrew )
      {
        buf[ offset++ ] = (byte) '(';
        buf[ offset ] = '2';
      }
      else if ( table == eacc )
      {
        buf[ offset++ ] = (byte) '$';
        buf[ offset ] = '1';
      }
      else
      {
        // Any object other than this converter's own table fields stops conversion here.
        throw new RuntimeException( "unexpected Unicode table: " + table );
      }
      shortSequence = false;

      return 3;
    }
  }

  /**
   * Reports the current resume positions and limits, which is useful after a buffer-full
   * exception.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append( "class ORG.fenrotra.LocalCharConverter.CharToByteUSM94: " ).append( "charOff=" )
        .append( charOff ).append( ", inEnd=" ).append( inEnd ).append( ", byteOff=" )
        .append( byteOff ).append( ", outEnd=" ).append( outEnd );

    return sb.toString();
  }

  /**
   * Tables are tried in a fixed order, so a char mapped by several tables goes to the earliest
   * one, starting with latin; null means no table maps it.
   */
  protected UnicodeTable whichTable( char c )
  {
    if ( latin.convert( c ) != 0 )
    {
      return latin;
    }
    else if ( subscripts.convert( c ) != 0 )
    {
      return subscripts;
    }
    else if ( superscripts.convert( c ) != 0 )
    {
      return superscripts;
    }
    else if ( greekSymbols.convert( c ) != 0 )
    {
      return greekSymbols;
    }
    else if ( basicArabic.convert( c ) != 0 )
    {
      return basicArabic;
    }
    else if ( extendedArabic.convert( c ) != 0 )
    {
      return extendedArabic;
    }
    else if ( basicCyrillic.convert( c ) != 0 )
    {
      return basicCyrillic;
    }
    else if ( extendedCyrillic.convert( c ) != 0 )
    {
      return extendedCyrillic;
    }
    else if ( greek.convert( c ) != 0 )
    {
      return greek;
    }
    else if ( hebrew.convert( c ) != 0 )
    {
      return hebrew;
    }
    else if ( eacc.convert( c ) != 0 )
    {
      return eacc;
    }
    return null;

  }

}
