package ORG.fenrotra.qparse;

import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * Stand-in for the host server's StopWord list (the query parser of the Z39.50 server that loads
 * pears): words a search may contain but no index holds. Compared without regard to case.
 */
public class StopWord
{
    private final HashSet words = new HashSet();

    /** @param list words separated by commas or blanks */
    public StopWord(String list)
    {
        StringTokenizer st = new StringTokenizer(list, ", \t");
        while (st.hasMoreTokens())
            words.add(st.nextToken().toLowerCase());
    }

    public boolean contains(String word)
    {
        return words.contains(word.toLowerCase());
    }

    public String toString()
    {
        return words.toString();
    }
}
