package ORG.fenrotra.LocalCharConverter;

/**
 * A Unicode-to-MARC-8 code table for one character set: convert gives the set's code for a char,
 * or 0 when the set has no mapping for it.
 */
public interface UnicodeTable
{
  public int convert( char ch );
}
