package ORG.fenrotra.db;

/**
 * Stand-in for the host server's PartialResults (the Z39.50 server that loads pears): raised by a
 * search that stopped before it found every record.
 */
public class PartialResults extends Exception
{
    public PartialResults(String message)
    {
        super(message);
    }
}
