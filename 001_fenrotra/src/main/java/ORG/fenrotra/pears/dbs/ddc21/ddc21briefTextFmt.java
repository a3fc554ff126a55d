/*
 * Renders each brief record as one text line and hands it to the inherited buildTextRecord. The
 * line is built from the first subfield 1 of fields 18, 21 and 25, and from the integer field 992.
 * The array form parses each encoded record and calls the inherited fmtUtil.reset() after each
 * one.
 */
package ORG.fenrotra.pears.dbs.ddc21;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.fmts.ZBaseFormatter;

import java.text.DecimalFormat;

// pre-render ddc21 brief records as text
public class ddc21briefTextFmt extends ZBaseFormatter
{
    DecimalFormat df = null;
    public ddc21briefTextFmt()
    {
        // The pattern "000" forces at least three integer digits, so a score of 7 formats as
        // "007".
        df = new DecimalFormat();
        df.applyLocalizedPattern("000");
    }
    public BerString doFormat(DataDir record) // format a single record
    {
        return buildText(record);
    }
    public BerString[] doFormat(BerString records[]) // format multiple records
    {
        BerString fmttedRecords[] = new BerString[records.length];
        DataDir dir;
        for (int i = 0; i < records.length; i++)
        {
            dir = new DataDir(records[i]);
            if (dir != null)
                fmttedRecords[i] = buildText(dir);
            fmtUtil.reset();
        }
        return fmttedRecords;
    }

    private final BerString buildText(DataDir dir)
    {
        int score = 0;
        String deweyNumber = null;
        String heading = null;
        String id = null;
        StringBuffer sb = new StringBuffer();
        
        dir = dir.child(); // advance to first field in the record
        
        // Each matching field overwrites the earlier value, so if a field repeats, the last one
        // wins. A field that never appears leaves its variable null, which StringBuffer appends as
        // "null".
        for (; dir != null; dir = dir.next())
        {
            if (dir.fldid() == 18)
            {
                for (DataDir subdir = dir.child(); subdir != null; subdir = subdir.next())
                    if (subdir.fldid() == 1)
                    {
                        deweyNumber = subdir.getString();
                        break;
                    }
            } else if (dir.fldid() == 21)
            {
                for (DataDir subdir = dir.child(); subdir != null; subdir = subdir.next())
                    if (subdir.fldid() == 1)
                    {
                        id = subdir.getString();
                        break;
                    }
            } else if (dir.fldid() == 25)
            {
                for (DataDir subdir = dir.child(); subdir != null; subdir = subdir.next())
                    if (subdir.fldid() == 1)
                    {
                        heading = subdir.getString();
                        break;
                    }
            } else if (dir.fldid() == 992)
                score = dir.getInt();
        }
        // Both prefixes are 11 characters wide, so the score reads as a three-digit fraction: 42
        // gives "12345     .042" and 1042 gives "12345    1.042". The second form leaves out the
        // heading.
        if (score<1000)
            sb.append("12345     .")
            .append(df.format(score))
            .append(" ")
            .append(id)
            .append(" ")
            .append(deweyNumber)
            .append(' ')
            .append(heading)
            .append('\n');
        else
            sb.append("12345    1.")
            .append(df.format(score-1000))
            .append(" ")
            .append(id)
            .append(" ")
            .append(deweyNumber)
            .append('\n');
        return super.buildTextRecord(sb.toString());
    }
}
