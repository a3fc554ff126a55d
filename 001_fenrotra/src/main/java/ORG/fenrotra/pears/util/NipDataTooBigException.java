package ORG.fenrotra.pears.util;

/**
 * Thrown when the data of a new index posting does not fit in a posting.
 */
public class NipDataTooBigException extends Exception
{
    public NipDataTooBigException()
    {
        super();
    }

    public NipDataTooBigException(String msg)
    {
        super(msg);
    }
}
