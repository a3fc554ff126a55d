package ORG.fenrotra.Newton.db;

import java.io.IOException;

/**
 * Stand-in for the host server's Term (the Newton database framework of the Z39.50 server that
 * loads pears): a term a database found in one of its indexes, from which a scan moves on.
 */
public interface Term
{
    /** The next term of the same index, or null after the last. */
    public Term nextTerm(String attributes) throws IOException;

    /** The previous term of the same index, or null before the first. */
    public Term prevTerm(String attributes) throws IOException;

    /** The number of records the term is posted to. */
    public int getPostings();
}
