package ORG.fenrotra.z39;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;

/**
 * Stand-in for the host's delete request maker (the Z39.50 client side of the server that loads
 * pears): builds a DeleteResultSetRequest [26] for a list of result sets and reads the response.
 */
public class Z39delete
{
    /** 0 when the sets were deleted */
    public int deleteStatus;

    public BerString Request(int referenceId, int deleteFunction, String[] resultSets)
    {
        DataDir req = new DataDir(26, 2);
        req.add(32, 2, deleteFunction);
        for (int i = 0; i < resultSets.length; i++)
            req.add(31, 2, resultSets[i]);
        return new BerString(req);
    }

    public void Response(BerString response)
    {
        DataDir status = new DataDir(response).find(0);
        deleteStatus = status == null ? 0 : status.getInt();
    }
}
