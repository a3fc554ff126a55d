/*
 * Pre-renders brief records as BER by copying each DataDir tree into a new BerString. The array
 * form first parses every encoded record into a DataDir and fills the same index of the result, so
 * output order matches input order.
 */
package ORG.fenrotra.pears.dbs.ddc21;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.fmts.ZBaseFormatter;

// pre-render ddc21 brief records as BER
public class ddc21briefBerFmt extends ZBaseFormatter
{
    public ddc21briefBerFmt()
    {
    }
    public BerString doFormat(DataDir record) // format a single record
    {
        return buildBrief(record);
    }
    public BerString[] doFormat(BerString records[]) // format multiple records
    {
        BerString fmttedRecords[] = new BerString[records.length];
        DataDir dir;
        for (int i = 0; i < records.length; i++)
        {
            dir = new DataDir(records[i]);
            if (dir != null)
                fmttedRecords[i] = buildBrief(dir);
        }
        return fmttedRecords;
    }
    
    private final BerString buildBrief(DataDir dir)
    {
        return new BerString(dir);
    }
}
