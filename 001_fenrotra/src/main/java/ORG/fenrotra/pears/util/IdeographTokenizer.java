package ORG.fenrotra.pears.util;

import java.util.NoSuchElementException;

/**
 * Tokenizer that returns each CJK unified ideograph as a separate
 * one-character token.
 */
public class IdeographTokenizer extends FastStringTokenizer {
	static final boolean MakeMain = true;
	public IdeographTokenizer() {}
    public IdeographTokenizer(final char[] str, final int len, final boolean[] isDelimiter) {
		reset(str, 0, len, isDelimiter);
    }
    public IdeographTokenizer(final char[] str, final int offset, final int len, final boolean[] isDelimiter) {
		reset(str, offset, len, isDelimiter);
    }
	/**
 	 * @param len The length of the string to be tokenized
	 */
	public IdeographTokenizer(final char[] str, final int offset, final int len) {
		reset(str, offset, len);
	}
	/**
     * Construct a tokenizer which uses a standard list of delimiters
	 *
 	 * @param len The length of the string to be tokenized
	 * @param delimiterString The delimiters to be used, or null for the default
	 *        list of " \t\n\r"
	 */
	public IdeographTokenizer(final char[] str, final int offset, final int len, final String delimiterString) {
        String delimiters = null;

        // Delimiters are looked up by character value, so each must be below 255.
        isDelimiter = new boolean[255];
        if (delimiterString == null) {
            delimiters = " \t\n\r";
        } else {
            delimiters = delimiterString;
        }
        final int numChars = delimiters.length();
        for (int i = 0; i < numChars; ++i) {
            isDelimiter[delimiters.charAt(i)] = true;
        }
		currentPosition = offset;
		maxPosition = offset + len;
		this.str = str;
    }
    /**
     * nextToken
     *
     * @return Pointer - The next token
     */
	public final Pointer nextToken() {
		// Delimiters are skipped first so an exhausted string raises NoSuchElementException.
		skipDelimiters();
		if (currentPosition >= maxPosition) {
			throw new NoSuchElementException();
		}
		while (currentPosition < maxPosition &&
				Character.UnicodeBlock.of(str[currentPosition]) != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
			currentPosition++;
		}
		if (currentPosition < maxPosition) {
			// The position moves past the ideograph so the next call resumes after it.
			ptr.reset(str, currentPosition++, 1);	// reset the pointer to the start of the character found
		}
		return ptr;	// the pointer to the character
    }
}
