package ORG.fenrotra.LocalCharConverter;

import ORG.fenrotra.LocalByteConverter.ByteToCharUSM94;

/**
 * Unicode to EACC (CJK), the generated EACC-to-Unicode tables of
 * ORG.fenrotra.LocalByteConverter.EaccTables read backwards. convert gives the three-byte code as
 * one int, e.g. 0x21302A for U+4E0D, or 0. Where several codes give the same char, the lowest is
 * used.
 */
public class EaccTables implements UnicodeTable
{
  private final static int[] UNI2EACC = invert( ByteToCharUSM94.getEaccTables() );

  private static int[] invert( int[][] tables )
  {
    int[] uni2eacc = new int[0x10000];
    // Both loops run upwards, so the first code met for a char is its lowest.
    for ( int first = 0; first < tables.length; first++ )
    {
      for ( int rest = 0; tables[first] != null && rest < tables[first].length; rest++ )
      {
        int c = tables[first][rest];
        if ( c != 0 && uni2eacc[c] == 0 )
        {
          uni2eacc[c] = first << 16 | rest;
        }
      }
    }
    return uni2eacc;
  }

  public int convert( char ch )
  {
    return UNI2EACC[ch];
  }
}
