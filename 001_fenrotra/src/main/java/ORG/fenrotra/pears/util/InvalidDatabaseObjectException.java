package ORG.fenrotra.pears.util;

/**
 * Thrown when a database structure read from disk is not consistent with itself.
 */
public class InvalidDatabaseObjectException extends Exception
{
    public InvalidDatabaseObjectException()
    {
        super();
    }

    public InvalidDatabaseObjectException(String msg)
    {
        super(msg);
    }
}
