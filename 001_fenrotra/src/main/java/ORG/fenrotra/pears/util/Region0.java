package ORG.fenrotra.pears.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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
     * three letters, which fills a date field. The default locale and the platform charset are
     * used both ways.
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
            return null;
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
            return null;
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
        SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
        // Exactly 28 bytes are copied. A shorter formatted string makes arraycopy throw
        // IndexOutOfBoundsException before writing, and a longer one is cut at 28 bytes.
        System.arraycopy(formatter.format(date).toString().getBytes(), 0,
                         data, Region.sizeOf() + 6, 28);
    }

    /**
     * Sets the update date in the FreeSpaceRegion0 update date field
     */
    public static void setUpdateDate(final Date date, final byte[] data)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
        System.arraycopy(formatter.format(date).toString().getBytes(), 0,
                         data, Region.sizeOf() + 34, 28);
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
