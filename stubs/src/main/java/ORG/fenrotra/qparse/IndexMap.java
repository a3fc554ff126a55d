package ORG.fenrotra.qparse;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stand-in for the host server's IndexMap (the query parser of the Z39.50 server that loads
 * pears): which indexes of a database a search's attributes go to. Built from one section of the
 * server's ini file: the key StopWords lists the default stop words, every other key (e.g.
 * "Map*") holds one Map line. The literal attribute strings default_search and default_browse are
 * mapped like any other.
 */
public class IndexMap
{
    private final Vector maps = new Vector();
    private final StopWord stopWords;

    /** @param section key to value, as the ini section holds them */
    public IndexMap(Hashtable section)
    {
        String stop = "";
        for (Enumeration e = section.keys(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            if (key.equalsIgnoreCase("StopWords"))
                stop = (String) section.get(key);
            else
                maps.addElement(new Map((String) section.get(key)));
        }
        stopWords = new StopWord(stop);
    }

    /**
     * The mapping whose attributes all occur in the given ones, the one asking for the most
     * attributes when several do; null when none does.
     */
    public Map getMap(String attributes)
    {
        String[] given = split(attributes);
        Map best = null;
        for (int i = 0; i < maps.size(); i++)
        {
            Map map = (Map) maps.elementAt(i);
            if (containsAll(given, map.attributes) && (best == null || map.attributes.length > best.attributes.length))
                best = map;
        }
        return best;
    }

    /** The first mapping to the given index, or null. */
    public Map getMapbyAlternateIndex(char indexID)
    {
        for (int i = 0; i < maps.size(); i++)
        {
            Map map = (Map) maps.elementAt(i);
            if (map.getIndexes().indexOf(indexID) >= 0)
                return map;
        }
        return null;
    }

    /** The default stop words. */
    public StopWord getStopWords()
    {
        return stopWords;
    }

    /** The value of the use attribute (u=) in attributes, or null when there is none. */
    public static String getUse(String attributes)
    {
        String[] given = split(attributes);
        for (int i = 0; i < given.length; i++)
            if (given[i].startsWith("u="))
                return given[i].substring(2);
        return null;
    }

    static String[] split(String attributes)
    {
        StringTokenizer st = new StringTokenizer(attributes, ";");
        String[] s = new String[st.countTokens()];
        for (int i = 0; i < s.length; i++)
            s[i] = st.nextToken().trim();
        return s;
    }

    private static boolean containsAll(String[] given, String[] wanted)
    {
        next: for (int i = 0; i < wanted.length; i++)
        {
            for (int j = 0; j < given.length; j++)
                if (given[j].equals(wanted[i]))
                    continue next;
            return false;
        }
        return true;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < maps.size(); i++)
            sb.append(maps.elementAt(i)).append('\n');
        return sb.append("StopWords ").append(stopWords).toString();
    }
}
