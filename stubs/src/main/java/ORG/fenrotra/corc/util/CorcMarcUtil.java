/*
 * Stand-in for ORG.fenrotra.corc.util.CorcMarcUtil, a MARC utility of another product (the
 * cataloguing client) that is not available here. Only decode001 is provided, as UTF8Converter
 * calls it.
 */
package ORG.fenrotra.corc.util;

public class CorcMarcUtil
{
	/**
	 * The control number held in the text of an 001 field: the digits after any letter prefix
	 * (such as "ocm", "ocn" or "on"), without leading zeros. Text with no digits gives "".
	 */
	public static String decode001(String field001)
	{
		String s = field001.trim();
		int i = 0;
		while (i < s.length() && !Character.isDigit(s.charAt(i)))
		{
			++i;
		}
		int j = i;
		while (j < s.length() && Character.isDigit(s.charAt(j)))
		{
			++j;
		}
		while (i < j - 1 && s.charAt(i) == '0')
		{
			++i;
		}
		return s.substring(i, j);
	}
}
