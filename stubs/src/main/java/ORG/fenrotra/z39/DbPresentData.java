package ORG.fenrotra.z39;

/**
 * Stand-in for the host server's DbPresentData (the Z39.50 server that loads pears): one record a
 * database presents, in data (a BER record).
 */
public class DbPresentData
{
    public Object data;

    public DbPresentData(Object data)
    {
        this.data = data;
    }
}
