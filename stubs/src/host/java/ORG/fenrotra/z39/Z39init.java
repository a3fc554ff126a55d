package ORG.fenrotra.z39;

import ORG.fenrotra.ber.BerConnect;
import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;

/**
 * Stand-in for the host's init request maker (the Z39.50 client side of the server that loads
 * pears): builds an InitRequest [20] and reads the InitResponse [21].
 */
public class Z39init
{
    /** 0 when the server accepted the init */
    public int failureCode;
    public String[] DBList, DisplayDBList;

    private final Z39session session;
    private BerString lastRequest;

    Z39init(Z39session session)
    {
        this.session = session;
    }

    public BerString Request(int referenceId, Object options, int preferredMessageSize,
        int maximumRecordSize, String autho, String password, String group, DataDir userInformation,
        boolean keepAlive, int timeout, int version)
    {
        return lastRequest = new BerString(new DataDir(20, 2));
    }

    public void Response(BerString response) throws Exception
    {
        DataDir dir = new DataDir(response);
        if (dir.fldid() != 21)
            throw new Exception("not an init response: tag " + dir.fldid());
        DataDir result = dir.find(12);
        failureCode = result != null && result.getInt() != 0 ? 0 : 1;
        DBList = DisplayDBList = null;
    }

    /** Connects again and repeats the last init request. */
    public void reInit() throws Exception, Diagnostic1
    {
        if (lastRequest == null)
            throw new Diagnostic1(100, "no init request to repeat");
        session.reset();
        BerConnect connection = new BerConnect(session.host, session.port);
        session.connection = connection;
        Response(connection.doRequest(lastRequest, session.host, session.port));
        if (failureCode != 0)
            session.reset();
    }
}
