package ORG.fenrotra.z39;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;

/**
 * Stand-in for the host's delete request maker (the Z39.50 client side of the server that loads
 * pears): builds a DeleteResultSetRequest [26] for a list of result sets; the response is not read.
 */
public class Z39delete
{
    public BerString Request(int referenceId, int deleteFunction, String[] resultSets)
    {
        DataDir req = new DataDir(26, 2);
        for (int i = 0; i < resultSets.length; i++)
            req.add(31, 2, resultSets[i]);
        return new BerString(req);
    }

    public void Response(BerString response)
    {
    }
}
