package ORG.fenrotra.LocalCharConverter;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * USM94 variant that writes unconvertible characters as hex character
 * references.
 * </p>
 */
public class CharToByteOCLC extends CharToByteUSM94
{
  /**
   * Default constructor.  Takes no arguments.
   */
  public CharToByteOCLC()
  {
    ((Uni2LatinTable) latin).scriptL = 190;
    try
    {
      // An unconvertible character is written as its hex code between "&#x" and ";". For example,
      // 0x263A becomes "&#x263A;". UTF8 is a charset every JVM must support.
      setSubstitutionBytes("&#x%x;".getBytes("UTF8"));
    }
    catch ( UnsupportedEncodingException e )
    {
    }
  }
}
