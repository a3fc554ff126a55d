package ORG.fenrotra.LocalCharConverter;

import java.io.CharConversionException;

/**
 * Class MalformedInputException<p>
 * This exception is thrown when a converter encounters malformed input.
 *
 * @see CharConversionException
 */
public class MalformedInputException
    extends CharConversionException
{

    /**
     * Extends CharConversionException, so callers catching that type also catch this one.
     */
    public MalformedInputException() {
	super();
    }

    public MalformedInputException(String msg) {
	super(msg);
    }

}
