package ORG.fenrotra.z39;

import ORG.fenrotra.ber.DataDir;

import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

/**
 * Stand-in for the host server's OtherInformation (the Z39.50 server that loads pears): the
 * otherInformation lists of Z39.50 requests and responses, entries [201] holding an EXTERNAL [4]
 * whose first element is the OID of its content.
 */
public class OtherInformation
{
    /** Appends to list an entry with this OID; the content is added to the returned node. */
    public static DataDir addEntry(DataDir list, String oid)
    {
        DataDir external = list.add(201, 2).add(4, 2);
        external.add(6, 0, encodeOID(oid));
        return external;
    }

    /** The OID node of the entry with this OID in dir's subtree (its content is next()), or null. */
    public static DataDir getOID(DataDir dir, String oid)
    {
        byte[] wanted = encodeOID(oid);
        for (DataDir c = dir.child(); c != null; c = c.next())
        {
            if (c.form() == 0)
            {
                if (c.fldid() == 6 && c.asn1class() == 0 && java.util.Arrays.equals(c.getBytes(), wanted))
                    return c;
            }
            else
            {
                DataDir found = getOID(c, oid);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The BER content octets of a dotted OID. */
    public static byte[] encodeOID(String oid)
    {
        StringTokenizer st = new StringTokenizer(oid, ".");
        long first = Long.parseLong(st.nextToken());
        long second = Long.parseLong(st.nextToken());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (long arc = first * 40 + second;; arc = Long.parseLong(st.nextToken()))
        {
            int n = 0;
            for (long v = arc; v > 0x7f; v >>= 7)
                n++;
            for (int i = n; i >= 0; i--)
                out.write((int) ((arc >> (7 * i)) & 0x7f) | (i > 0 ? 0x80 : 0));
            if (!st.hasMoreTokens())
                break;
        }
        return out.toByteArray();
    }
}
