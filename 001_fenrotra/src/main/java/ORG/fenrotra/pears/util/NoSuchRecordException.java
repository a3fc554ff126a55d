package ORG.fenrotra.pears.util;

/**
 * Thrown when a record or fragment ID has no stored data.
 */
public class NoSuchRecordException extends Exception
{
    public NoSuchRecordException()
    {
        super();
    }

    public NoSuchRecordException(String msg)
    {
        super(msg);
    }
}
