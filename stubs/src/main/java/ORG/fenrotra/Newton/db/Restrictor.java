package ORG.fenrotra.Newton.db;

/**
 * Stand-in for the host server's Restrictor (the Newton database framework of the Z39.50 server
 * that loads pears): a condition on the data stored with a posting.
 */
public interface Restrictor
{
    public boolean matches(byte[] data);

    public int getValue(byte[] data);
}
