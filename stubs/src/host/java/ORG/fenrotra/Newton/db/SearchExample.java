package ORG.fenrotra.Newton.db;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.pears;
import ORG.fenrotra.qparse.IndexMap;
import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.z39.Diagnostic1;

import java.util.TreeSet;

/**
 * Stands in for the part of the Z39.50 server (the host that loads pears) that opens a database
 * and answers searches, scans and record requests; it calls pears as the server does.
 * <pre>
 * java ORG.fenrotra.Newton.db.SearchExample &lt;ini&gt; &lt;section&gt; [attributes term]... [-scan attributes term]...
 * </pre>
 * The section names the database (pears.open) and, with IndexMap=, the section of the index map.
 * Each search prints the terms found, then each record they are posted to.
 */
public class SearchExample
{
    public static void main(String[] args) throws Exception, Diagnostic1
    {
        IniFile ini = new IniFile(args[0]);
        pears db = new pears();
        db.setIndexMap(new IndexMap(ini.getSection(ini.getValue(args[1], "IndexMap"))));
        if (!db.open(ini, args[1]))
            throw new Exception("Unable to open the database of [" + args[1] + "]");
        try
        {
            for (int i = 2; i + 1 < args.length; i += 2)
            {
                if (args[i].equals("-scan"))
                    scan(db, args[++i], args[i + 1]);
                else
                    search(db, args[i], args[i + 1]);
            }
        }
        finally
        {
            db.close();
        }
    }

    static void search(pears db, String attributes, String term) throws Exception
    {
        System.out.println("search " + attributes + " \"" + term + "\"");
        Object[] found;
        try
        {
            found = (Object[]) db.findTerm(term, attributes, null);
        }
        catch (Diagnostic1 d)
        {
            System.out.println("  " + d.getMessage());
            return;
        }
        if (found == null)
        {
            System.out.println("  no hits");
            return;
        }
        TreeSet recnos = new TreeSet();
        for (int i = 0; i < found.length; i++)
        {
            Term t = (Term) found[i];
            System.out.println("  term '" + t + "' in " + t.getPostings() + " records");
            List list = db.getList(t);
            for (int recno; (recno = list.nextRecno()) != -1;)
                recnos.add(new Integer(recno));
        }
        for (Object recno : recnos)
        {
            BerString rec = db.getRecord(((Integer) recno).intValue(), null, null);
            System.out.println("  record " + recno + ":\n" + new DataDir(rec));
        }
    }

    static void scan(pears db, String attributes, String term) throws Exception, Diagnostic1
    {
        System.out.println("scan " + attributes + " from \"" + term + "\"");
        Term t = db.browseTerm(term, attributes, 'f');
        for (int i = 0; t != null && i < 5; i++, t = t.nextTerm(attributes))
            System.out.println("  " + t + " (" + t.getPostings() + ")");
    }
}
