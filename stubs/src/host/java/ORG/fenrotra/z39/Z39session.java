package ORG.fenrotra.z39;

import ORG.fenrotra.ber.BerConnect;
import ORG.fenrotra.z39.client.Z39search;

/**
 * Stand-in for the host's Z39session (the Z39.50 client side of the server that loads pears): one
 * session with a Z39.50 server, and the request makers of its init, search, close and delete.
 */
public class Z39session
{
    public String host, sessionId, autho, password;
    public int port;
    /** a BerConnect while connected */
    public Object connection;
    public Z39init init = new Z39init(this);
    public Z39search search = new Z39search();
    public Z39close close = new Z39close();
    public Z39delete delete = new Z39delete();

    /** Sets the server; no connection is made yet (connection stays null). */
    public void initClient(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    /** Drops the connection. */
    public void reset()
    {
        if (connection != null)
            ((BerConnect) connection).close();
        connection = null;
    }

    public boolean isConnected()
    {
        return connection != null;
    }
}
