package ORG.fenrotra.pears.util;

/**
 * Thrown when a record ID is added to a postings list that already holds it.
 */
public class DuplicateRecordIDException extends Exception
{
    public DuplicateRecordIDException()
    {
        super();
    }

    public DuplicateRecordIDException(String msg)
    {
        super(msg);
    }
}
