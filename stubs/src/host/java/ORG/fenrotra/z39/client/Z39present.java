package ORG.fenrotra.z39.client;

/**
 * Stand-in for the host's present part of a search response (the Z39.50 client side of the server
 * that loads pears): the records that came back with the search, each a BerString.
 */
public class Z39present
{
    public int numberOfRecordsReturned;
    public Object[] records;
}
