package ORG.fenrotra.db;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.log.UserLog;
import ORG.fenrotra.Newton.db.List;
import ORG.fenrotra.Newton.db.Term;
import ORG.fenrotra.pears.pears;
import ORG.fenrotra.pears.util.DataRoutine;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.qparse.IndexMap;
import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.z39.AccessControl;
import ORG.fenrotra.z39.DbPresentData;
import ORG.fenrotra.z39.Diagnostic1;
import ORG.fenrotra.z39.Z39session;
import ORG.fenrotra.z39.client.Z39search;
import ORG.fenrotra.z39.oclcUserInformation8;
import ORG.fenrotra.zbase.access.DefaultAccessClient;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Stand-in for the host's Db (the Z39.50 server that loads pears): a database the server searches
 * in process, here the pears database that an ini section opens (pears.open: dbname, pdbFile ...,
 * and IndexMap= naming the section of the index map). A search takes an attributes-plus-term and
 * looks up each word of the term on its own; the records are ranked by the cosine of the words
 * with the record: for each word found, the value of its index's TERM data routine in the posting
 * (the word's weight in the record), over the square root of the value of the index's DOCUMENT
 * data routine (the record's sum of squared weights); both in thousandths, as Correlate stores
 * them. present gives the records best first, each with its score (0 to 1000) in field 992.
 */
public class Db
{
    private final pears db;

    private Db(pears db)
    {
        this.db = db;
    }

    public static Db SetupDatabase(IniFile ini, String section) throws Exception
    {
        pears db = new pears();
        db.setIndexMap(new IndexMap(ini.getSection(ini.getValue(section, "IndexMap"))));
        if (!db.open(ini, section))
            throw new Exception("Unable to open the database of [" + section + "]");
        return new Db(db);
    }

    /** A user's data: the user's result sets. */
    public Object initDbUserData(String user, DefaultAccessClient access, UserLog log, Hashtable dbs)
    {
        return new Hashtable();
    }

    /** Nothing to connect: the database is in this process. */
    public void connect(Z39session session, Object userData)
    {
    }

    /** @return the number of records found, kept as result set rsName */
    public int search(Z39session session, String rsName, boolean replace, DataDir query, boolean unused,
        oclcUserInformation8 postings, Object userData) throws AccessControl, Diagnostic1, PartialResults
    {
        Hashtable user = (Hashtable) userData;
        DataDir apt = findAPT(query);
        String attributes = stripStructure(Z39search.attributes(apt));
        String indexes = db.convertAttributesToIndexes(attributes);
        Integer index = new Integer(indexes == null ? 1 : indexes.charAt(0));
        DataRoutine weight = db.dataRoutines.getRoutine(3, 1, index);
        DataRoutine norm = db.dataRoutines.getRoutine(0, 1, index);
        Hashtable scores = new Hashtable(), norms = new Hashtable();
        int words = 0;
        try
        {
            for (StringTokenizer st = new StringTokenizer(apt.find(45).getString()); st.hasMoreTokens();)
            {
                String word = st.nextToken();
                words++;
                Object[] found = (Object[]) db.findTerm(word, attributes, userData);
                int count = 0;
                for (int i = 0; found != null && i < found.length; i++)
                {
                    Term t = (Term) found[i];
                    count += t.getPostings();
                    List list = db.getList(t);
                    for (int recno; (recno = list.nextRecno()) != -1;)
                    {
                        Pointer data = new Pointer(list.nextRestrictor());
                        Integer r = new Integer(recno);
                        Double s = (Double) scores.get(r);
                        double w = weight == null ? 1 : weight.getValue(data) / 1000.0;
                        scores.put(r, new Double((s == null ? 0 : s.doubleValue()) + w));
                        norms.put(r, new Double(norm == null ? 1 : norm.getValue(data) / 1000.0));
                    }
                }
                if (postings != null)
                    postings.addComponent(word, count);
            }
        }
        catch (java.io.IOException e)
        {
            throw new PartialResults(e.toString());
        }
        TreeMap ranked = new TreeMap();
        for (Iterator it = scores.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            double sum = ((Double) norms.get(e.getKey())).doubleValue();
            double cosine = sum <= 0 ? 0 : ((Double) e.getValue()).doubleValue() / Math.sqrt(sum * words);
            int score = (int) Math.round(cosine * 1000);
            ranked.put(new Long(-(((long) score) << 32) + ((Integer) e.getKey()).intValue()), e.getKey());
        }
        int[][] set = new int[ranked.size()][];
        int i = 0;
        for (Iterator it = ranked.entrySet().iterator(); it.hasNext(); i++)
        {
            Map.Entry e = (Map.Entry) it.next();
            long key = ((Long) e.getKey()).longValue();
            int recno = ((Integer) e.getValue()).intValue();
            set[i] = new int[] {recno, (int) ((recno - key) >> 32)};
        }
        user.put("set " + rsName, set);
        return set.length;
    }

    static DataDir findAPT(DataDir dir)
    {
        if (dir.fldid() == 102 && dir.asn1class() == 2)
            return dir;
        for (DataDir c = dir.child(); c != null; c = c.next())
        {
            DataDir apt = findAPT(c);
            if (apt != null)
                return apt;
        }
        return null;
    }

    /** The attributes without the structure, since each word is looked up on its own. */
    static String stripStructure(String attributes)
    {
        StringBuffer sb = new StringBuffer();
        for (StringTokenizer st = new StringTokenizer(attributes, ";"); st.hasMoreTokens();)
        {
            String a = st.nextToken();
            if (!a.startsWith("s="))
                sb.append(sb.length() > 0 ? ";" : "").append(a);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    /** Records from (1 for the first) to from+number-1 of a result set, each with its score in 992. */
    public DbPresentData[] present(String rsName, int from, int number, String elementSet, String syntax,
        Object userData) throws Exception, Diagnostic1
    {
        int[][] set = (int[][]) ((Hashtable) userData).get("set " + rsName);
        if (set == null)
            throw new Diagnostic1(30, rsName);  // result set does not exist
        int n = Math.max(0, Math.min(number, set.length - from + 1));
        DbPresentData[] records = new DbPresentData[n];
        for (int i = 0; i < n; i++)
        {
            int[] hit = set[from - 1 + i];
            DataDir rec = new DataDir(db.getRecord(hit[0], syntax, userData));
            rec.add(992, 2, hit[1]);
            records[i] = new DbPresentData(new BerString(rec));
        }
        return records;
    }

    public void deleteHitlist(String rsName, Object userData)
    {
        ((Hashtable) userData).remove("set " + rsName);
    }
}
