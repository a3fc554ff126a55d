package ORG.fenrotra.Newton.db.light;

import ORG.fenrotra.ber.BerString;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the Header files of the older Newton database engine (the "light" database of the
 * Z39.50 server that loaded records before pears): records kept one after another in a .hedr file,
 * and a .hdir file with one entry per record number from 1, the record's offset and length in the
 * .hedr (two 4-byte big-endian ints; length 0 when there is no such record).
 */
public class Header
{
    private final RandomAccessFile hedr, hdir;

    public Header(String hedrFile, String hdirFile, Object options) throws IOException
    {
        hedr = new RandomAccessFile(hedrFile, "r");
        hdir = new RandomAccessFile(hdirFile, "r");
    }

    /** The largest record number. */
    public int largest()
    {
        try
        {
            return (int) (hdir.length() / 8);
        }
        catch (IOException e)
        {
            return 0;
        }
    }

    /** Record recno, or null when there is none. */
    public BerString get_record(int recno) throws IOException
    {
        if (recno < 1 || recno > largest())
            return null;
        hdir.seek((recno - 1) * 8L);
        int offset = hdir.readInt(), length = hdir.readInt();
        if (length == 0)
            return null;
        byte[] record = new byte[length];
        hedr.seek(offset);
        hedr.readFully(record);
        return new BerString(record);
    }
}
