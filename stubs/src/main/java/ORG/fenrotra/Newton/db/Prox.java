package ORG.fenrotra.Newton.db;

/**
 * Stand-in for the host server's Prox (the Newton database framework of the Z39.50 server that
 * loads pears): a proximity condition between two positions.
 */
public interface Prox
{
}
