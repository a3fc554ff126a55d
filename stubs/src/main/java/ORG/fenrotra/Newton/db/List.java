package ORG.fenrotra.Newton.db;

import java.io.IOException;

/**
 * Stand-in for the host server's List (the Newton database framework of the Z39.50 server that
 * loads pears): the records a term is posted to, walked in record-number order.
 */
public interface List
{
    /** The next record number, or -1 after the last. */
    public int nextRecno() throws IOException;

    public byte[] nextRestrictor();
}
