package ORG.fenrotra.z39;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;

/**
 * Stand-in for the host's close request maker (the Z39.50 client side of the server that loads
 * pears): builds a Close [48] and reads the server's Close.
 */
public class Z39close
{
    public int closeReason;

    public BerString Request(int referenceId, int reason)
    {
        DataDir req = new DataDir(48, 2);
        req.add(211, 2, reason);
        return new BerString(req);
    }

    public void Response(BerString response)
    {
        DataDir reason = new DataDir(response).find(211);
        closeReason = reason == null ? 0 : reason.getInt();
    }
}
