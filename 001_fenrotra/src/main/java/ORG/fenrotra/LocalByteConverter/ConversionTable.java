package ORG.fenrotra.LocalByteConverter;

/**
 * A byte-to-Unicode table for one single-byte character set, as ByteToCharUSM94 uses it: value is
 * indexed by the byte's low seven bits (U+FFFD where the set has nothing), isDiacritic flags the
 * combining marks, and name is how substitution text names the set.
 */
public class ConversionTable
{
  public int[] value;
  public boolean[] isDiacritic;
  public String name;
}
