package ORG.fenrotra.z39;

import ORG.fenrotra.ber.DataDir;

/**
 * Stand-in for the host server's oclcUserInformation11 (the Z39.50 server that loads pears): the
 * user information a client sends with its init request: authorization, password, and the
 * version, product and interface of the client.
 */
public class oclcUserInformation11
{
    public static DataDir buildDir(String autho, String password, String version, String product,
        String clientInterface)
    {
        DataDir dir = new DataDir(11, 2);
        dir.add(1, 2, autho);
        dir.add(2, 2, password);
        dir.add(3, 2, version);
        dir.add(4, 2, product);
        dir.add(5, 2, clientInterface);
        return dir;
    }
}
