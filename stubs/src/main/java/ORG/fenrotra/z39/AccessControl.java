package ORG.fenrotra.z39;

/**
 * Stand-in for the host server's AccessControl (the Z39.50 server that loads pears): raised when
 * the user may not do what the request asks.
 */
public class AccessControl extends Exception
{
    public AccessControl(String message)
    {
        super(message);
    }
}
