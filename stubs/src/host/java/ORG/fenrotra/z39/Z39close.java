package ORG.fenrotra.z39;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;

/**
 * Stand-in for the host's close request maker (the Z39.50 client side of the server that loads
 * pears): builds a Close [48]; the server's Close is not read.
 */
public class Z39close
{
    public BerString Request(int referenceId, int reason)
    {
        return new BerString(new DataDir(48, 2));
    }

    public void Response(BerString response)
    {
    }
}
