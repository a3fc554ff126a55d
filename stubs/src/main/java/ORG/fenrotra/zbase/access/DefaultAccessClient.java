package ORG.fenrotra.zbase.access;

/**
 * Stand-in for the host server's DefaultAccessClient (the Z39.50 server that loads pears): the
 * access rights of a user who signed on with no authorization.
 */
public class DefaultAccessClient
{
}
