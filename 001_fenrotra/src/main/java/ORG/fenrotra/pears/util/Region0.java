package ORG.fenrotra.pears.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/*
Header:
----------------------
Offset        Size
Bytes         Bytes
0             2       Region type
2             2       Total bytes free in region
4             4       Region number
8             2       Blocksize
14            28      Creation Date
42            28      Update Date
*/
public class Region0 extends Region
{
    /**
     * The pattern renders as 3+1+3+1+2+1+8+1+3+1+4 = 28 characters when the zone abbreviation has
     * three letters, which fills a date field. Dates are written with the default locale and time
     * zone, or in US English and GMT when that does not fit, and read back with either; the
     * platform charset is used both ways.
     */
    static final String datePattern = "EEE MMM dd HH:mm:ss z yyyy";

    public static short getBlocksize(final byte[] data)
    {
        // Blocksize sits directly after the 8-byte base header and is read as a signed short.
        return readShort(data, Region.sizeOf());
    }

    public static Date getCreationDate(final byte[] data)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(datePattern);

        try
        {
            // Offset 8 + 6 = 14, as in the header table. A field that does not begin with a
            // parsable date yields null instead of an exception.
            return formatter.parse(new String(data, Region.sizeOf() + 6, 28));
        }
        catch (ParseException pe)
        {
            return parseUs(new String(data, Region.sizeOf() + 6, 28));
        }
    }

    public static Date getUpdateDate(final byte[] data)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(datePattern);

        try
        {
            return formatter.parse(new String(data, Region.sizeOf() + 34, 28));
        }
        catch (ParseException pe)
        {
            return parseUs(new String(data, Region.sizeOf() + 34, 28));
        }
    }

    /**
     * Sets the blocksize in the FreeSpaceRegion0 blocksize field
     */
    public static void setBlocksize(final short blocksize, final byte[] data)
    {
        writeShort(blocksize, data, Region.sizeOf());
    }

    /**
     * Sets the creation date in the FreeSpaceRegion0 creation date field
     */
    public static void setCreationDate(final Date date, final byte[] data)
    {
        // Exactly 28 bytes are written: the formatted date followed by space padding.
        writeDate(date, data, Region.sizeOf() + 6);
    }

    /**
     * Sets the update date in the FreeSpaceRegion0 update date field
     */
    public static void setUpdateDate(final Date date, final byte[] data)
    {
        writeDate(date, data, Region.sizeOf() + 34);
    }

    private static void writeDate(final Date date, final byte[] data, final int offset)
    {
        byte[] text = new SimpleDateFormat(datePattern).format(date).getBytes();
        if (text.length > 28)
        {
            SimpleDateFormat formatter = new SimpleDateFormat(datePattern, Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            text = formatter.format(date).getBytes();
        }
        Arrays.fill(data, offset, offset + 28, (byte) ' ');
        System.arraycopy(text, 0, data, offset, text.length);
    }

    private static Date parseUs(final String text)
    {
        try
        {
            return new SimpleDateFormat(datePattern, Locale.US).parse(text);
        }
        catch (ParseException pe)
        {
            return null;
        }
    }

    /**
     * Returns the max number of bytes the regions header requires
     */
    public static final int sizeOf()
    {
        // 8 + 62 = 70, the end of the update date at 42 + 28.
        return Region.sizeOf() + 62;
    }
}
