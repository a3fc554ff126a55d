package ORG.fenrotra.fmts;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for the host server's ZBaseFormatter (the Z39.50 server that loads pears): the base of
 * the record formatters a database names, which turn stored BER records into the records a
 * client gets.
 */
public abstract class ZBaseFormatter
{
    /** the formatter's working state, reset between the records of one call */
    protected FmtUtil fmtUtil = new FmtUtil();

    public abstract BerString doFormat(DataDir record);

    public abstract BerString[] doFormat(BerString[] records);

    /** A text record: one primitive node (context tag 1) holding the text as 8-bit characters. */
    protected BerString buildTextRecord(String text)
    {
        DataDir record = new DataDir(1, 2);
        try {
            record.replace(text.getBytes("ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
        return new BerString(record);
    }
}
