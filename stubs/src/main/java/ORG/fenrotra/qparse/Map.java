package ORG.fenrotra.qparse;

/**
 * Stand-in for the host server's query-parser index map entry (ORG.fenrotra.qparse.Map of the
 * Z39.50 server that loads pears): one mapping of search attributes to an index, handed to a term
 * normalizer when it is set up.
 */
public class Map
{
}
