package ORG.fenrotra.pears.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * FastStringTokenizer is a {@link java.lang.String String} tokenizer that acts much
 * like {@link java.util.StringTokenizer StringTokenizer} except that it does not
 * require the {@link java.lang.String String} being tokenized to be a {@link java.lang.String String}, instead
 * it can use a char[] representation.
 */
public class FastStringTokenizer implements Enumeration {
  static final boolean MakeMain = true;
  protected boolean escapeWithBackslashes = false;
  protected boolean escapeWithQuotes = false;
  /**
   * Indexed by char. A char at or beyond the array's length is never a delimiter.
   */
  protected boolean isDelimiter[] = null;
  protected boolean skipDelimiters = true;
  protected char quote = '\"';
  protected char str[];
  private Hashtable delimiterHash = new Hashtable();
  protected int currentPosition;
  protected int length;
  protected int maxPosition;
  protected int numDelimiters;
  /**
   * One Pointer is reused for every token, so each nextToken overwrites the last result. Copy a
   * token before reading the next one.
   */
  protected Pointer ptr = new Pointer();
  
  /**
   * Constructs a FastStringTokenizer
   */
  public FastStringTokenizer() {
  }
  
  /**
   * Constructs a FastStringTokenizer
   *
   * @param str            the String
   * @param length         length to scan from the start
   * @param isDelimiter    a bool array, true means char is a delimeter
   */
  public FastStringTokenizer(char str[], int length, boolean isDelimiter[]) {
    reset(str, 0, length, isDelimiter);
  }
  
  /**
   * Creates a FastStringTokenizer
   *
   * @param str            the String
   * @param currentPosition        position to start
   * @param length         length to scan
   * @param isDelimiter    a bool array, true means char is a delimeter
   */
  public FastStringTokenizer(char str[], int currentPosition, int length, boolean isDelimiter[]) {
    reset(str, currentPosition, length, isDelimiter);
  }
  
  /**
   * Creates a FastStringTokenizer
   *
   * @param str            the String
   * @param currentPosition        position to start
   * @param length         length to scan
   */
  public FastStringTokenizer(char str[], int currentPosition, int length) {
    reset(str, currentPosition, length);
  }
  
  /**
   * Creates a FastStringTokenizer
   *
   * @param str            the String
   * @param currentPosition        position to start
   * @param length         length to scan
   * @param delimiters     the delimeters
   */
  public FastStringTokenizer(char str[], int currentPosition, int length, String delimiters) {
    makeIsDelimiters(delimiters);
    this.currentPosition = currentPosition;
    // maxPosition is one past the last char to scan. Start 3 with length 5 gives 8.
    this.maxPosition = currentPosition + length;
    this.str = str;
  }
  
  private void makeIsDelimiters(String delimiters) {
    String ourDelimiters = null;
    if(delimiters == null)
      ourDelimiters = " \t\n\r";
    else
      ourDelimiters = delimiters;
    isDelimiter = (boolean[])delimiterHash.get(ourDelimiters);
    if(isDelimiter != null) return;
    // Only chars below 255 can be marked. A delimiter char of 255 or more throws
    // ArrayIndexOutOfBoundsException here.
    isDelimiter = new boolean[255];
    for(int i = 0, L = ourDelimiters.length(); i < L; ++i)
      isDelimiter[ourDelimiters.charAt(i)] = true;
    delimiterHash.put(ourDelimiters, isDelimiter);
  }
  
  /**
   * Skip past any delimiters to find the start of the next token.
   * When delimiters are not skipped, at most one is passed.
   */
  protected void skipDelimiters() {
    while(currentPosition < maxPosition) {
      char c = str[currentPosition];
      if(c >= isDelimiter.length || !isDelimiter[c])
        return;
      ++currentPosition;
      if(!skipDelimiters)
        return;
    }
  }
  
  /**
   * Test to see if there is more to tokenize.
   * @return true is there is more to tokenize.
   */
  public boolean hasMoreTokens() {
    // This always passes delimiters, even when skipping is off, and then it passes just one. With
    // skipping off and "," as delimiter, "a,,b" yields "a", "" and "b" when each nextToken follows
    // a hasMoreTokens call.
    skipDelimiters();
    return currentPosition < maxPosition;
  }
  
  /**
   * Get the next token.
   * @return the next token.
   */
  public Pointer nextToken() {
    boolean inQuote = false;
    if(skipDelimiters) skipDelimiters();
    
    if(currentPosition >= maxPosition) {
      System.out.println("currentPosition=" + currentPosition + ", maxPosition=" + maxPosition);
      throw new NoSuchElementException();
    }
    
    // A quote opens a quoted token only at the token's start. Inside, a doubled quote is kept as
    // two chars and a single quote ends the token. For example "a""b" yields a""b.
    if(escapeWithQuotes && str[currentPosition] == quote) {
      inQuote = true;
      ++ currentPosition;
    }
    
    int start = currentPosition;
    while(currentPosition < maxPosition) {
      if(inQuote) {
        if(str[currentPosition] == quote) {
          if(currentPosition + 1 < maxPosition && str[currentPosition + 1] == quote)
            currentPosition += 2;
          else
            break; // end quotes reached
        } else
          ++ currentPosition;
      } else {
        if(str[currentPosition] >= isDelimiter.length || ! isDelimiter[str[currentPosition]]) {
          ++ currentPosition;
        } else if(escapeWithBackslashes && currentPosition > start && str[currentPosition - 1] == '\\') {
          ++ currentPosition;
        } else {
          break; // end of word reached
        }
      }
    }
    
    ptr.reset(str, start, currentPosition - start);
    
    // If the quote was never closed the token runs to maxPosition, and this moves currentPosition
    // one past it. Later calls still see no more tokens.
    if(inQuote) ++ currentPosition; // skip the trailing quote
    
    return ptr;
  }
  
  /**
   * Get the next token using the given delimiters.
   *
   * @param chars a bool array, true means char is a delimeter
   * @return the next token.
   */
  public Pointer nextToken(boolean chars[]) {
    // The new delimiter array also stays in effect for every later call.
    this.isDelimiter = chars;
    return nextToken();
  }
  
  /**
   * Test to see if there is more to tokenize.
   *
   * @return true is there is more to tokenize.
   */
  public boolean hasMoreElements() {
    return hasMoreTokens();
  }
  
  /**
   * Get the next token as an object (for Enumeration.)
   *
   * @return the next token.
   */
  public Object nextElement() {
    return nextToken();
  }
  
  /**
   * Reset the Tokenizer to the given arguments.
   *
   * @param str the String to parse.
   * @param offset the offset to start tokenizing at.
   * @param length the number of chars to tokenize.
   */
  public void reset(char[] str, int offset, int length) {
    reset(str, offset, length, (boolean[])null);
  }
  
  /**
   * Reset the Tokenizer to the given arguments.
   *
   * @param str the String to parse.
   * @param currentPosition the currentPosition to start tokenizing at.
   * @param length the number of chars to tokenize.
   * @param isDelimiter a boolean array for delimiters.  isDelimiter[' '] must be true,
   *                    isDelimiter['\t'] must be true, isDelimiter['\r'] must be true and
   *                    isDelimiter['\n'] must be true if those characters are to be
   *                    treated as delimiters.
   */
  public void reset(char[] str, int currentPosition, int length, boolean isDelimiter[]) {
    // A null array gets a new default table of space, tab, newline and carriage return on each
    // call. This table is not cached.
    if(isDelimiter == null) {
      String ourDelimiters = " \t\n\r";
      this.isDelimiter = new boolean[255];
      for(int i = 0, L = ourDelimiters.length(); i < L; ++i)
        this.isDelimiter[ourDelimiters.charAt(i)] = true;
    } else
      this.isDelimiter = isDelimiter;
    this.currentPosition = currentPosition;
    this.maxPosition = currentPosition + length;
    this.str = str;
  }
  
  /**
   * Reset the Tokenizer to the given arguments.
   *
   * @param str the String to parse.
   * @param currentPosition the currentPosition to start tokenizing at.
   * @param length the number of chars to tokenize.
   * @param delimiters the delimiters.
   */
  public void reset(char[] str, int currentPosition, int length, String delimiters) {
    makeIsDelimiters(delimiters);
    reset(str, currentPosition, length, isDelimiter);
  }
  
  /**
   * Allow delimiters escaped with a backslash inside tokens.
   *
   * @param escapeWithBackslashesParam true means escape delimiters with backslashes.
   */
  public void setEscapeWithBackslashes(boolean escapeWithBackslashesParam) {
    escapeWithBackslashes = escapeWithBackslashesParam;
  }
  
  /**
   * Escape tokens with doubled quotes.
   *
   * @param escapeWithQuotesParam true means escape tokens with quotes.
   */
  public void setEscapeWithQuotes(boolean escapeWithQuotesParam) {
    escapeWithQuotes = escapeWithQuotesParam;
  }
  
  /**
   * Set the quote used when escaping with quotes (the first char of the given string).
   *
   * @param quoteParam the quote.
   */
  public void setQuote(String quoteParam) {
    quote = quoteParam.charAt(0);
  }
  
  /**
   * Set whether or not to skip delimiters - normally delimiters
   * are ignored.
   *
   * @param skipDelims to give back blank "tokens" On.
   */
  public void setSkipDelimiters(boolean skipDelims) {
    skipDelimiters = skipDelims;
  }
  
  /**
   * Test driver. -d sets delimiters, -n the repeat count, -t the text, and -x reuses one tokenizer
   * through reset. Tokens are printed only on the first pass.
   */
  public static void main(String args[]) {
    boolean dontReset = true;
    int N = 1;
    String delimiterStr = " \t\r\n";
    String test = "I love ice cream!";
    
    for(int i = 0; i < args.length; ++i) {
      System.out.println("\t" + args[i]);
      if(args[i].charAt(0) == '-') {
        switch(args[i].length() > 1 ? args[i].charAt(1) : ' ') {
          case 'd':
          delimiterStr = args[i].substring(2);
          break;
          case 'n':
          N = Integer.parseInt(args[i].substring(2));
          break;
          case 't':
          test = args[i].substring(2);
          break;
          case 'x':
          dontReset = false;
          break;
          default:
          break;
        }
      }
    }
    
    char[] str0 = test.toCharArray();
    boolean delims[] = new boolean[255];
    for(int j = 0, L = delimiterStr.length(); j < L; ++j)
      delims[delimiterStr.charAt(j)] = true;
    FastStringTokenizer tok = new FastStringTokenizer(str0, 0, str0.length, delims);
    for(int i = 0; i < N; ++i) {
      if(dontReset)
        tok = new FastStringTokenizer(str0, 0, str0.length, delims);
      else
        tok.reset(str0, 0, str0.length, delims);
      while(tok.hasMoreTokens()) {
        Pointer t = tok.nextToken();
        if(i == 0)
          System.out.println(new String(t.chars, t.offset, t.length));
      }
    }
    System.out.println(tok);
  }
}
