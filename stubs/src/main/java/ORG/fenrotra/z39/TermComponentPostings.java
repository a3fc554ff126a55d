package ORG.fenrotra.z39;

/**
 * Stand-in for the host server's TermComponentPostings (the Z39.50 server that loads pears): one
 * term of a search and the number of records it is posted to.
 */
public class TermComponentPostings
{
    public int count;
    private final String term;

    public TermComponentPostings(String term, int count)
    {
        this.term = term;
        this.count = count;
    }

    public String term()
    {
        return term;
    }
}
