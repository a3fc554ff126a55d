package ORG.fenrotra.qparse;

/**
 * Stand-in for the host server's TermNormalizer (the query parser of the Z39.50 server that loads
 * pears): a class that turns a query term into the terms an index holds. The host also calls
 * initNormalizer(IniFile, String, Map) on it; that method names a type of the project itself, so it
 * is not declared here.
 */
public interface TermNormalizer
{
    public String[] filterit(String terms);
}
