package ORG.fenrotra.pears.util;

/**
 * Thrown when a required parameter is not given.
 */
public class MissingParameterException extends Exception
{
    public MissingParameterException()
    {
        super();
    }

    public MissingParameterException(String msg)
    {
        super(msg);
    }
}
