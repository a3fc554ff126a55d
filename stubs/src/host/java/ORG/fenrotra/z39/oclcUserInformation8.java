package ORG.fenrotra.z39;

import ORG.fenrotra.ber.DataDir;

/**
 * Stand-in for the host server's oclcUserInformation8 (the Z39.50 server that loads pears): the
 * postings of each term of a search, which a client asks for in the additional search information
 * of its request and the database fills in. Each component is [1] {[1] term, [2] count}.
 */
public class oclcUserInformation8
{
    public static final String OID = "1.2.840.10003.10.1000.17.8";

    private final DataDir dir;

    public oclcUserInformation8(DataDir dir)
    {
        this.dir = dir;
    }

    public void addComponent(String term, int count)
    {
        DataDir component = dir.add(1, 2);
        component.add(1, 2, term);
        component.add(2, 2, count);
    }

    public TermComponentPostings[] components()
    {
        TermComponentPostings[] components = new TermComponentPostings[dir.count()];
        int i = 0;
        for (DataDir c = dir.child(); c != null; c = c.next())
            components[i++] = new TermComponentPostings(c.find(1).getString(), c.find(2).getInt());
        return components;
    }
}
