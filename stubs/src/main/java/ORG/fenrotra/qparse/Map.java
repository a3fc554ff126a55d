package ORG.fenrotra.qparse;

import java.util.StringTokenizer;

/**
 * Stand-in for the host server's query-parser index map entry (ORG.fenrotra.qparse.Map of the
 * Z39.50 server that loads pears): one mapping of search attributes to an index, handed to a term
 * normalizer when it is set up. Written in the index map's ini section as
 * "attributes indexIDs [stopwords]", e.g. "u=4 1" or "u=4;s=1 2 the,a,of": the attributes are
 * ';'-separated, the index IDs and stop words ','-separated.
 */
public class Map
{
    /** the attributes the mapping asks for, each "k=v" (or a name like default_search) */
    final String[] attributes;
    /** the index IDs, each as a char whose code is the index number */
    private final String indexes;
    private final StopWord stopwords;
    private final String line;

    public Map(String line)
    {
        this.line = line;
        StringTokenizer st = new StringTokenizer(line);
        attributes = IndexMap.split(st.nextToken());
        StringBuffer ids = new StringBuffer();
        StringTokenizer idt = new StringTokenizer(st.nextToken(), ",");
        while (idt.hasMoreTokens())
            ids.append((char) Integer.parseInt(idt.nextToken().trim()));
        indexes = ids.toString();
        stopwords = st.hasMoreTokens() ? new StopWord(st.nextToken("")) : null;
    }

    public String getIndexes()
    {
        return indexes;
    }

    /** This mapping's own stop words, or null when it uses the index map's. */
    public StopWord stopwords()
    {
        return stopwords;
    }

    public String toString()
    {
        return line;
    }
}
