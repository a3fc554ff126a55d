package ORG.fenrotra.LocalCharConverter;

/**
 * The four cells of one code-table row, in row order (see MarcCodeTableToUni).
 */
public class FourValues
{
  public String a, b, c, d;

  public FourValues( String a, String b, String c, String d )
  {
    this.a = a;
    this.b = b;
    this.c = c;
    this.d = d;
  }
}
