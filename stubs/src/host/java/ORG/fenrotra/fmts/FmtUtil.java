package ORG.fenrotra.fmts;

/**
 * Stand-in for the formatting helper of the host server's ZBaseFormatter (the Z39.50 server that
 * loads pears). The formatters here keep no state in it, so it has nothing to forget.
 */
public class FmtUtil
{
    /** Forgets the record in hand. */
    public void reset()
    {
    }
}
