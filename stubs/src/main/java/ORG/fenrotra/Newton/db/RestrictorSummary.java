package ORG.fenrotra.Newton.db;

/**
 * Stand-in for the host server's RestrictorSummary (the Newton database framework of the Z39.50
 * server that loads pears): gathers the data stored with the postings of a result.
 */
public interface RestrictorSummary
{
    public void addEntry(byte[] data);
}
