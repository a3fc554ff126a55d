package ORG.fenrotra.Newton.db;

import java.io.IOException;

/**
 * Stand-in for the host server's DbOutOfSyncException (the Newton database framework that loads
 * pears): thrown when a database file no longer matches what a reader expects of it.
 */
public class DbOutOfSyncException extends IOException
{
    public DbOutOfSyncException()
    {
        super();
    }

    public DbOutOfSyncException(String msg)
    {
        super(msg);
    }
}
