package ORG.fenrotra.Newton.db;

import ORG.fenrotra.qparse.IndexMap;
import ORG.fenrotra.qparse.Map;
import ORG.fenrotra.z39.Diagnostic1;

/**
 * Stand-in for the host server's NewtonDatabase (the Newton database framework of the Z39.50
 * server that loads pears): the base class of a database the server searches. The server gives it
 * the index map of its query parser, which turns search attributes into index IDs.
 */
public abstract class NewtonDatabase
{
    protected IndexMap indexMap;

    /** Called by the server before it opens the database. */
    public void setIndexMap(IndexMap indexMap)
    {
        this.indexMap = indexMap;
    }

    /**
     * The IDs of the indexes that the attributes (e.g. "u=4;t=1") search, each as a char whose code
     * is the index number.
     *
     * @return null when no index is mapped to attributes that name no use attribute
     * @exception Diagnostic1 114 (unsupported use attribute) when a use attribute is mapped to no
     *                index
     */
    public String convertAttributesToIndexes(String attributes) throws Diagnostic1
    {
        Map map = indexMap.getMap(attributes);
        if (map != null)
            return map.getIndexes();
        String use = IndexMap.getUse(attributes);
        if (use != null)
            throw new Diagnostic1(114, use);
        return null;
    }
}
