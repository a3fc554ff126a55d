package ORG.fenrotra.LocalByteConverter;

import ORG.fenrotra.LocalCharConverter.ConversionBufferFullException;
import ORG.fenrotra.LocalCharConverter.MalformedInputException;
import ORG.fenrotra.LocalCharConverter.UnknownCharacterException;

import java.io.UnsupportedEncodingException;

/**
 * <p>Base class for byte-to-char converters.</p>
 */
abstract public class LocalByteConverter
{
  protected boolean ignoreRecoverableErrors = false;
  protected char[] subChars = {'?'};
  protected char[] subChars2 = null;
  protected boolean subMode = false;

  /**
   * Hook for subclasses to return a preprocessed copy of the input range, or
   * null to convert the input as it is.
   */
  public byte[] cleanup(byte[] inBuf, int startByteOffset, int endByteOffset)
  {
    return null;
  }

  /**
   * Convert a range of bytes starting at inBuf[inStart] and ending before inBuf[inEnd],
   * placing the converted chars into outBuf starting at outBuf[outStart] and ending
   * before outBuf[outEnd], and returning the number of chars converted.
   *
   * @param inBuf      The array of unconverted bytes to be converted
   * @param inStart    Index into <code> inBuf </code> of first byte to be converted
   * @param inEnd      Index into <code> inBuf </code> of last byte to be converted
   *                    (exclusive)
   * @param outBuf     Array into which to place converted <code> char </code> s
   * @param outStart   Index into <code> outBuf </code> of first place to put a converted <code> char </code>
   * @param outEnd     Index into <code> outBuf </code> of last place to put a converted <code> char </code>
   *                    (exclusive)
   * @return           Number of <code> char </code> s successfully converted
   * @exception        MalformedInputException
   *      If illegal multi-byte set is encountered in <code> inBuf </code>
   * @exception        ConversionBufferFullException
   *      If <code> outBuf </code> is full before all bytes are converted to chars
   */
  abstract public int convert( byte[] inBuf, int inStart, int inEnd, char[] outBuf, int outStart, int outEnd )
      throws MalformedInputException, UnknownCharacterException, ConversionBufferFullException;

  /**
   * Convert all of a byte array to a char array
   */
  public char[] convertAll( byte[] inBuf )
  {
    return convertAll( inBuf, 0, inBuf.length );
  }

  /**
   * Convert from inBuf[start] to inBuf[stop] (exclusive)
   */
  public char[] convertAll( byte[] inBuf, int startByteOffset, int endByteOffset )
  {
    byte[] cleanedup = cleanup( inBuf, startByteOffset, endByteOffset );
    if ( cleanedup != null )
    {
      inBuf = cleanedup;
      startByteOffset = 0;
      endByteOffset = inBuf.length;
    }

    // convertAll forces substitution mode on, so the caller's setting is saved here and restored
    // after the loop.
    boolean saveSubMode = subMode;

    // The output starts at twice the whole array's length, not just the range's. For example, 10
    // bytes give 20 chars. It grows whenever the converter reports a full buffer.
    char[] outBuf = new char[inBuf.length * 2];
    int  byteOffset = startByteOffset;
    int  charOffset = 0;
    int  outBufLen = outBuf.length;

    // The loop reads its resume positions back from nextByteIndex and nextCharIndex, so the
    // converter's state must start from zero.
    reset();
    subMode = true;

    while ( byteOffset < endByteOffset )
    {
      try
      {
        convert( inBuf, byteOffset, endByteOffset, outBuf, charOffset, outBufLen );
        // A completed pass leaves nextByteIndex at endByteOffset, which ends the loop.
        byteOffset = nextByteIndex();
      }
      catch ( ConversionBufferFullException e )
      {
        byteOffset = nextByteIndex();
        charOffset = nextCharIndex();
        // Grow by the bytes still unread times the worst-case chars per byte. For example, 6 bytes
        // left at 4 chars each add 24 chars.
        outBufLen += (endByteOffset - byteOffset) * getMaxCharsPerByte();
        char[] newBuf = new char[outBufLen];
        // Only the charOffset chars produced so far are kept.
        System.arraycopy( outBuf, 0, newBuf, 0, charOffset );
        outBuf = newBuf;
      }
      catch ( UnknownCharacterException e )
      {
        e.printStackTrace();

        // convertAll declares no checked exceptions, so an unknown character is rethrown
        // unchecked.
        throw new RuntimeException(e.getClass().getName() + ": " + e.getMessage());
      }
      catch ( MalformedInputException e )
      {
        // Resume at the positions the converter reached, write the substitution chars, then skip
        // the bytes it reported as bad.
        byteOffset = nextByteIndex();
        charOffset = nextCharIndex();
        char[] sub = this.makeSubstitutionChars();
        // When the substitution does not fit, the buffer grows by exactly its length.
        if ( sub.length + charOffset > outBufLen )
        {
          outBufLen += sub.length;
          char[] newBuf = new char[outBufLen];
          System.arraycopy( outBuf, 0, newBuf, 0, charOffset );
          outBuf = newBuf;
        }
        System.arraycopy( sub, 0, outBuf, charOffset, sub.length );
        charOffset += sub.length;
        byteOffset += this.getBadInputLength();
        try
        {
          charOffset += flush( outBuf, charOffset, outBufLen );
        }
        catch ( ConversionBufferFullException e1 )
        {
          try
          {
            outBufLen += Integer.parseInt( e1.getMessage() );
            char[] newBuf = new char[outBufLen];
            System.arraycopy( outBuf, 0, newBuf, 0, charOffset );
            outBuf = newBuf;
            charOffset += flush( outBuf, charOffset, outBufLen );
          }
          catch ( Exception ee )
          {
            ee.printStackTrace();
          }
        }
        catch ( MalformedInputException e2 ) {}
        // When the bad bytes ran to the very end, convert is called once more on the empty
        // remainder so the converter can finish. Its errors are dropped.
        if ( byteOffset == endByteOffset )
        {
          try
          {
            convert( inBuf, byteOffset, endByteOffset, outBuf, charOffset, outBufLen );
          }
          catch ( Exception ee )
          {
          }
        }
      }
    }
    subMode = saveSubMode;
    // The final length comes from the converter's own char index, not from the local charOffset.
    charOffset = nextCharIndex();
    char[] newBuf = new char[charOffset]; // trim unused chars
    System.arraycopy(outBuf, 0, newBuf, 0, charOffset);
    return newBuf;
  }

  /**
   * Flush any pending output into <code> outBuf </code>.
   */
  abstract public int flush( char[] outBuf, int outStart, int outEnd )
      throws MalformedInputException, ConversionBufferFullException;

  /**
   * Number of bytes in <code> inBuf </code> skipped over without conversion
   */
  abstract public int getBadInputLength();

  /**
   * <code> getCharacterEncoding </code> returns the name of the character
   * encoding scheme handled by this converter.
   *
   * @return    The name of the character encoding for the
   *      chararacter input stream
   */
  abstract public String getCharacterEncoding();

  /**
   * <code> getConverter </code> returns an LocalByteConverter instance
   * for the named character encoding. Such a converter should be
   * capable of converting an array of bytes to an array of chars.
   *
   * @param encName     The name of the character encoding, or the full
   *      class name of the converter.
   * @return            A LocalByteConverter capable of converting
   *      from <code> encName </code> to <code> char </code>.
   * @exception         UnsupportedEncodingException
   *      if no converter class is found or it cannot be instantiated.
   */
  public static LocalByteConverter getConverter( String encName )
      throws UnsupportedEncodingException
  {
    String name = getConverterClassName(encName);
    Class c;
    try
    {
      // Both a missing class and a failed instantiation are reported as
      // UnsupportedEncodingException carrying the class name.
      c = Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new UnsupportedEncodingException(name);
    }
    try
    {
      // The class needs a public no-argument constructor.
      return (LocalByteConverter) c.newInstance();
    }
    catch (InstantiationException e)
    {
      throw new UnsupportedEncodingException(name);
    }
    catch (IllegalAccessException e)
    {
      throw new UnsupportedEncodingException(name);
    }
  }

  private static String getConverterClassName(String encName)
  {
    // For example, "USM94" becomes "ORG.fenrotra.LocalByteConverter.ByteToCharUSM94". Any name
    // containing a dot is used as a full class name.
    if (encName.indexOf('.') < 0) /* short encoding name: prefix with the converter package */
    {
      return "ORG.fenrotra.LocalByteConverter.ByteToChar" + encName;
    }
    return encName;
  }

  /**
   * <p>Return the default byte-to-char converter, which is USM94.</p>
   *
   * @return    the default converter, or null if it cannot be loaded
   */
  static public LocalByteConverter getDefault()
  {
    try
    {
      // Any failure yields null, so callers must check the result.
      return LocalByteConverter.getConverter("USM94");
    }
    catch ( Exception e )
    {
      return null;
    }
  }

  /**
   * Maximum number of chars produced from one or more bytes
   */
  abstract public int getMaxCharsPerByte();

  abstract public char[] makeSubstitutionChars();

  /**
   * Index of first unprocessed byte in inBuf
   */
  abstract public int nextByteIndex();

  /**
   * Index of first unused char in outBuf
   */
  abstract public int nextCharIndex();

  /**
   * Prepare to convert again
   */
  abstract public void reset();

  /**
   * If set to true, recoverable conversion errors are not reported.
   */
  public void setIgnoreRecoverableErrors( boolean val )
  {
    ignoreRecoverableErrors = val;
  }

  abstract protected void setMaxCharsPerByte( int maxCharsPerByte );

  /**
   * Define chars to be used if bad input is encountered. An embedded "%x"
   * splits them into the text before and after the hex code.
   */
  public void setSubstitutionChars( char[] subChars )
  {
    int i;
    // Stops at the first "%x", or at the end of the array when there is none. For "&#x%x;", i is
    // 3.
    for ( i = 0; i < subChars.length && (subChars[i] != '%' || i + 1 >= subChars.length || subChars[i + 1] != 'x'); i++ ) ;
    this.subChars = new char[i];
    System.arraycopy(subChars, 0, this.subChars, 0, i);
    // The whole template must fit in one character's worth of output.
    if (subChars.length > getMaxCharsPerByte())
    {
      setMaxCharsPerByte(subChars.length);
    }
    if (i < subChars.length)
    {
      // The text after "%x" is kept. For "&#x%x;", that is 6 - (3 + 2) = 1 char, ";".
      subChars2 = new char[subChars.length - (i + 2)];
      System.arraycopy(subChars, i + 2, subChars2, 0, subChars.length - (i + 2));
      // Four more chars are reserved for the hex code. For "&#x%x;", that is 3 + 1 + 4 = 8.
      if (this.subChars.length + subChars2.length + 4 > getMaxCharsPerByte())
      {
        setMaxCharsPerByte(this.subChars.length + subChars2.length + 4);
      }
    }
  }

  /**
   * If set to true, will cause unknown <code> char </code> s to be replaced
   * by substitution chars instead of raising an error.
   */
  public void setSubstitutionMode( boolean subMode )
  {
    this.subMode = subMode;
  }

}
