package ORG.fenrotra.pears.util;

/**
 * Thrown when a postings list fragment has no room for another entry.
 */
public class PostingsListFragmentFull extends Exception
{
    public PostingsListFragmentFull()
    {
        super();
    }

    public PostingsListFragmentFull(String msg)
    {
        super(msg);
    }
}
