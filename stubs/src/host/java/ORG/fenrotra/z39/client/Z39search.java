package ORG.fenrotra.z39.client;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.z39.OtherInformation;
import ORG.fenrotra.z39.oclcUserInformation8;

import java.util.StringTokenizer;

/**
 * Stand-in for the host's search request maker (the Z39.50 client side of the server that loads
 * pears): builds a SearchRequest [22] whose query [21] is a type-1 query holding one
 * attributes-plus-term [102], and reads the SearchResponse [23]. A query is written
 * <code>"term"/attributes</code> (or a bare term), the attributes as <code>u=1;s=8</code>: u use,
 * r relation, p position, s structure, t truncation, c completeness (bib-1 types 1 to 6). The
 * additional search information [203] asks for the postings of each term (oclcUserInformation8).
 */
public class Z39search
{
    static final String ATTRIBUTE_TYPES = "urpstc";

    public Z39present Present;
    public oclcUserInformation8 oclc8;

    public BerString Request(int encode, int decode, int subset, int number, int oplevel, String name,
        Object database, Object piggyback, Object complete, String recordSyntax, Object query,
        int membersCQL, Object x_resultSetId, byte[] x_oclcQuery, byte[] x_primaryQuery,
        Object firstRecord, Object userQuery, Object history, int xresults, int autoarg)
    {
        DataDir apt = query == null ? null : parseQuery(query.toString());
        if (apt == null)
            return null;
        DataDir req = new DataDir(22, 2);
        req.add(15, 2, number);                 // mediumSetPresentNumber
        req.add(17, 2, name);                   // resultSetName
        DataDir type1 = req.add(21, 2).add(1, 2);
        type1.add(6, 0, OtherInformation.encodeOID("1.2.840.10003.3.1"));  // bib-1
        type1.add(0, 2).add(apt);
        OtherInformation.addEntry(req.add(203, 2), oclcUserInformation8.OID).add(0, 2);
        return new BerString(req);
    }

    /** The attributes-plus-term of a query, or null when it is not "term"/attributes or a term. */
    static DataDir parseQuery(String query)
    {
        String term = query, attributes = "";
        if (query.startsWith("\""))
        {
            int end = query.lastIndexOf('"');
            if (end == 0)
                return null;
            term = query.substring(1, end);
            String rest = query.substring(end + 1);
            if (rest.length() > 0)
            {
                if (rest.charAt(0) != '/')
                    return null;
                attributes = rest.substring(1);
            }
        }
        DataDir apt = new DataDir(102, 2);
        DataDir list = apt.add(44, 2);
        for (StringTokenizer st = new StringTokenizer(attributes, ";"); st.hasMoreTokens();)
        {
            String a = st.nextToken().trim();
            int type = ATTRIBUTE_TYPES.indexOf(a.charAt(0)) + 1;
            if (type == 0 || a.length() < 3 || a.charAt(1) != '=')
                return null;
            DataDir element = list.add(16, 0);
            element.add(120, 2, type);
            try
            {
                element.add(121, 2, Integer.parseInt(a.substring(2)));
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        apt.add(45, 2, term);
        return apt;
    }

    /** The attributes of an attributes-plus-term [102] in the u=..;s=.. form. */
    public static String attributes(DataDir apt)
    {
        StringBuffer sb = new StringBuffer();
        for (DataDir e = apt.find(44).child(); e != null; e = e.next())
        {
            if (sb.length() > 0)
                sb.append(';');
            sb.append(ATTRIBUTE_TYPES.charAt(e.find(120).getInt() - 1)).append('=').append(e.find(121).getInt());
        }
        return sb.toString();
    }

    public void Response(BerString response) throws Exception
    {
        DataDir dir = new DataDir(response);
        if (dir.fldid() != 23)
            throw new Exception("not a search response: tag " + dir.fldid());
        Present = new Z39present();
        DataDir records = dir.find(28);
        Present.records = new Object[records == null ? 0 : records.count()];
        int i = 0;
        for (DataDir r = records == null ? null : records.child(); r != null; r = r.next())
            Present.records[i++] = new BerString(r.child());
        Present.numberOfRecordsReturned = i;
        DataDir addInfo = dir.find(203);
        DataDir oid = addInfo == null ? null : OtherInformation.getOID(addInfo, oclcUserInformation8.OID);
        oclc8 = new oclcUserInformation8(oid == null ? new DataDir(0, 2) : oid.next());
    }
}
