package ORG.fenrotra.Newton.db;

import java.io.IOException;
import java.util.BitSet;

/**
 * Stand-in for the host server's List (the Newton database framework of the Z39.50 server that
 * loads pears): the records a term is posted to, walked in record-number order.
 */
public interface List
{
    public void addRestrictorSummary(RestrictorSummary summary);

    public void cleanUp();

    public Object clone();

    public BitSet getProxInfo(Prox prox, BitSet bits);

    /** The next record number, or -1 after the last. */
    public int nextRecno() throws IOException;

    public int nextRecno(int setid) throws IOException;

    public int getRecno(int pos) throws IOException;

    public byte[] nextRestrictor();

    public boolean nextRestrictorMatch(Restrictor restrictor);

    public int nextRestrictorValue(Restrictor restrictor);

    public int numExtensions(Prox prox);

    public float percentComplete();

    public void resetList() throws IOException;
}
