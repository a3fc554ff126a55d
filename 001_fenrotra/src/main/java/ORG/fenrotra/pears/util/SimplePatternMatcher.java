package ORG.fenrotra.pears.util;

/**
 * A simple pattern matcher
 */

public class SimplePatternMatcher
{
   static final boolean debug = false;
   /**
    * Marker for the end of the string; main maps '^' to it. The matcher accepts it only when no
    * text is left.
    */
   public static final char EOL = (char) 5;
   static final boolean MakeMain = true ;

   /**
    * Perform a short-circuiting search on a string for a pattern.
    */
   public static Pointer indexOf(String str, String pattern)
   {
      return indexOf(str.toCharArray(), pattern.toCharArray());
   }

   /**
    * Perform a short-circuiting search on a string for a pattern.
    */
   public static Pointer indexOf(String str, char[] pattern)
   {
      return indexOf(str.toCharArray(), pattern);
   }

   /**
    * Perform a short-circuiting search on a string for a pattern.
    */
   public static Pointer indexOf(char[] str, String pattern)
   {
      return indexOf(str, pattern.toCharArray());
   }

   /**
    * Perform a short-circuiting search on a string for a pattern.
    */
   public static Pointer indexOf(char[] str, char[] pattern)
   {
      return indexOf(str, 0, str.length, pattern, 0, pattern.length);
   }

   /**
    * Perform a short-circuiting search on a string for a pattern.
    */
   public static Pointer indexOf(char[] str, int strOff, int strLen,
				 char[] pattern, int patOff, int patLen)
   {
      // Tries each start position in turn and stops at the first that matches. A start succeeds
      // only if the pattern accounts for the text up to the end of str, so a trailing '*' is what
      // lets a match end early. The empty tail is never tried.
      int off = -1;
      for (; strLen > 0; strOff++, strLen--)
	 if ((off = matches(str, strOff, strLen, pattern, patOff, patLen)) >= 0)
	    break;
      // off is the offset just past the match, so off-strOff is the match length; null when no
      // start matched.
      return strLen > 0?new Pointer(str, strOff, off-strOff):null;
   }

   /**
    * Search a string for a pattern.
    */
   public static boolean matches(String str, String pattern)
   {
      return matches(str.toCharArray(), pattern.toCharArray());
   }

   /**
    * Search a string for a pattern.
    */
   public static boolean matches(String str, char[] pattern)
   {
      return matches(str.toCharArray(), pattern);
   }

   /**
    * Search a string for a pattern.
    */
   public static boolean matches(char[] str, String pattern)
   {
      return matches(str, pattern.toCharArray());
   }

   /**
    * Search a string for a pattern.
    */
   public static boolean matches(char[] str, char[] pattern)
   {
      // Anchored at index 0, and unless a trailing '*' stops early the whole string must be
      // consumed.
      if (matches(str, 0, str.length, pattern, 0, pattern.length) >= 0)
	 return true;
      return false;
   }

   /**
    * A method to do the work for the public *matches() methods.
    */
   private static int matches(char[] str, int strOff, int strLen,
			      char[] pattern, int patOff, int patLen)
   {
      // Returns the offset in str just past the matched text, or -1. Marker chars: 1 is '?', 2 is
      // '*', 3 is '#', EOL is '^' (see main).
      while (true)
      {
	 if (strLen == 0)
	 {
	    if (patLen == 0)
	       return strOff;
	    // Out of text: trailing '*' and '?' markers match nothing, and one trailing EOL is still
	    // allowed.
	    while (patLen > 0 && (pattern[patOff] == (char) 2 || pattern[patOff] == (char) 1))
	    {
	       patOff++;
	       patLen--;
	    }
	    if (patLen == 0 || (patLen == 1 && pattern[patOff] == EOL))
	       return strOff;
	    else
	       return -1;
	 }
	 if (patLen == 0)
	    return -1;

	 switch (pattern[patOff])
	 {
	    case (char) 1:	// gobble one and only char that isn't EOL
	       // '?' matches zero or one char here by comparing the next pattern char against both the
	       // current and the following string char. As the last item or before EOL it accepts only
	       // when at most one char is left.
	       if (patOff+1 < pattern.length && pattern[patOff+1] != EOL)
	       {
		  boolean cmp1 = strLen > 1 && pattern[patOff+1] == str[strOff+1];
		  boolean cmp2 = strLen == 0 || pattern[patOff+1] == str[strOff];

		  // When either reading could work, try consuming nothing first, then one char, and return
		  // the first success.
		  if (pattern[patOff+1] == (char) 1 || (cmp1 && cmp2))
		  {
		     int off;

		     if ((off = matches(str, strOff, strLen, pattern, patOff+1, patLen-1)) >= 0)
			return off;
		     return matches(str, strOff+1, strLen-1, pattern, patOff+1, patLen-1);
		  }

		  if (cmp1)
		  {
		     strOff++;
		     strLen--;
		  }
		  else
		     if (cmp2)
			;
		     else
			return -1;
		  patOff++;
		  patLen--;
	       }
	       else
		  if (strLen <= 1)
		     return strOff;
		  else
		     return -1;
	       break;

	    case (char) 2:	// gobble zero or more chars (non-greedy)
	       // Runs of '*' and '?' collapse into one non-greedy wildcard.
	       for (; patLen > 0; patOff++, patLen--)
		  if (pattern[patOff] == (char) 2 || pattern[patOff] == (char) 1)
		     ;
		  else
		     break;
	       // Nothing literal follows, so the rest of the text is accepted without being consumed,
	       // and indexOf reports the shorter match.
	       if (patLen == 0 || pattern[patOff] == EOL)
		  return strOff;
	       // Shortest first: recurse only where the next pattern char appears in the text, and
	       // take the first success.
	       for (; strLen > 0; strOff++, strLen--)
		  if (str[strOff] == pattern[patOff])
		  {
		     int off;
		     if ((off = matches(str, strOff, strLen, pattern, patOff, patLen)) >= 0)
			return off;
		  }
	       return -1;

	    case (char) 3:	// gobble one and only char
	       if (strLen < 1)
		  return -1;
	       strOff++;
	       strLen--;
	       patOff++;
	       patLen--;
	       break;

	    case '\\':	// escaped char - note that \a matches a letter and \d matches a digit
	       // Expects a character after the backslash. Any escape other than \a or \d needs a
	       // literal backslash in the string, and the escaped char is then matched on the next
	       // pass.
	       switch (pattern[patOff+1])
	       {
		  case 'a':
		     if (strLen >= 1)
		     {
			if (!Character.isLetter(str[strOff]))
			   return -1;
			strOff++;
			strLen--;
			patOff += 2;
			patLen -= 2;
		     }
		     else
			return -1;
		     break;
		  case 'd':
		     if (strLen >= 1)
		     {
			if (!Character.isDigit(str[strOff]))
			   return -1;
			strOff++;
			strLen--;
			patOff += 2;
			patLen -= 2;
		     }
		     else
			return -1;
		     break;
		  default:
		     switch (str[strOff])
		     {
			case '\\':
			   strOff++;
			   strLen--;
			   patOff++;
			   patLen--;
			   break;
			default:
			   return -1;
		     }
	       }
	       break;

	    case EOL:
	       if (strLen == 0)
		  return strOff;
	       else
		  return -1;

	    default:
	       // Literal char: fails at the end of the text or on a mismatch; on success both offsets
	       // have already advanced.
	       if (strLen-- == 0 || pattern[patOff++] != str[strOff++])
		  return -1;
	       patLen--;
	       break;
	 }
      }
   }

   /**
    * The main program for testing. The arguments will be:<br>
    * -p<i>pattern</i>&nbsp;&nbsp;&nbsp;&nbsp;The pattern to match&nbsp;&nbsp;&nbsp;&nbsp;(defaults to "abc*e^")<br>
    * -s<i>string</i>&nbsp;&nbsp;&nbsp;&nbsp;The string to match&nbsp;&nbsp;&nbsp;&nbsp;(defaults to "abcdde")<br>
    * -i&nbsp;&nbsp;&nbsp;&nbsp;Use 'indexOf' instead of 'matches'<br>
    */
    public static void main(String[] args)
    {
       boolean fIndexOf = false;
       String pattern = "abc*e^";
       String test = "abcdde";
       for (int i = 0 ; i < args.length ; i++)
       {
	System.out.println("\t" + args[i]);
        if (args[i].charAt(0) == '-')
          switch (args[i].length() > 1 ? args[i].charAt(1) : ' ')
          {
	    case 'i':
	       fIndexOf = true;
	       break;
            case 'p':
               pattern = args[i].substring(2);
               break;
            case 's':
               test = args[i].substring(2);
               break;
          }
	}

      char[] str = test.toCharArray();
      // Map the readable wildcards to the marker chars the matcher tests for. With the defaults,
      // "abc*e^" on "abcdde" lets '*' skip "dd", and with -i the match spans all 6 chars.
      pattern = pattern.replace('?', (char) 1);
      pattern = pattern.replace('#', (char) 3);
      pattern = pattern.replace('*', (char) 2);
      pattern = pattern.replace('^', EOL);
      char[] pat = pattern.toCharArray();
      if (fIndexOf)
      {
	 Pointer ptr = indexOf(str, pat);
	 if (ptr == null)
	    System.out.println("The string does not contain '" + pattern + "'");
	 else
	    System.out.println("The string contains '" + pattern + "' as '"
			       + new String(ptr.chars, ptr.offset, ptr.length) + "'");
      }
      else
      {
	 boolean result = matches(str, pat);
	 System.out.println("The string does " + (result?"":"not ") + "match");
      }
   }
}
