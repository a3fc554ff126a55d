package ORG.fenrotra.pears.util;

import ORG.fenrotra.util.Util;

/**
 * Static helpers for the 8-byte region header (type at 0, free bytes at 2, region number at 4) and
 * for big-endian short, int, long and VInt encoding. Every accessor indexes data directly, so an
 * array that ends before a field's last byte throws ArrayIndexOutOfBoundsException.
 */
public class Region
{
    /**
     * Algorithm Region Types
     */
    public final static int FREESPACE_REGION_0 = 32,
            MASTER_FREESPACE_REGION = 33,
            FREESPACE_REGION = 34,
            INDIRECTION_REGION = 35,
            INDIRECTION_MAP = 36,
            FRAGMENT_REGION = 37;

    /**
     * The order must follow the type constants from 32 upward, because getTypeString indexes this
     * array with type - FREESPACE_REGION_0.
     */
    private static String[] regionType =
    {
        "FreespaceRegion0",
        "MasterFreespaceRegion",
        "FreespaceRegion",
        "IndirectionRegion",
        "IndirectionMap",
        "FragmentRegion"
    };

    /**
     * Returns total bytes free in a region
     */
    public static final short getFreebytes(final byte[] data)
    {
        // The value is signed, so a free count above 32767 reads back negative.
        return readShort(data, 2);
    }

    /**
     * Returns a new 4-byte big-endian array, so 258 gives 00 00 01 02.
     */
    public static final byte[] getIntData(final int i)
    {
        byte[] temp = new byte[4];
        writeInt(i, temp, 0);
        return temp;
    }

    /**
     * Returns region number
     */
    public static final int getNum(final byte[] data)
    {
        return readInt(data, 4);
    }

    /**
     * Returns the region type
     */
    public static final short getType(final byte[] data)
    {
        return readShort(data, 0);
    }

    /**
     * Types below 32 are index nodes. 0 is a leaf, and any other value under 32, including
     * negative values from the signed short, is reported as a non-leaf node. Types 32 to 37 index
     * regionType, so 35 - 32 = 3 gives "IndirectionRegion".
     */
    public static final String getTypeString(final byte[] data)
    {
        final short s = getType(data);
        if (s < FREESPACE_REGION_0)
        {
            if (s == 0)
            {
                return "Index leaf node";
            }
            else
            {
                return "Index node (probably)";
            }
        }
        else
        if (s > FRAGMENT_REGION)
        {
            return "** UNKNOWN REGION TYPE **";
        }
        else
        {
            return regionType[s - FREESPACE_REGION_0];
        }
    }
    /**
     * Only digits and a-f are tested. Every other character is mapped relative to 'A', so 'F'
     * gives 15 and non-hex characters are not rejected.
     */
    public final static int hexDigit(final char c)
    {
        if (c >= '0' && c <= '9')
        {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f')
        {
            return c - 'a' + 10;
        }
        return c - 'A' + 10;
    }

    /**
     * Initializes region block for zone
     */
    public static final void init(final short region_type,
                                  final int region_num,
                                  final byte[] data)
    {
        // The three fields use the disjoint bytes 0-7, so the call order does not matter. Free
        // bytes become data.length - 8, so a 4096-byte array leaves 4088. The short cast wraps for
        // arrays longer than 32775 bytes. sizeOf() here is always Region.sizeOf(), also when
        // reached as Region0.init, because static calls bind at compile time.
        setType(region_type, data);
        setNum(region_num, data);
        // number of bytes in the record minus the length of the region header
        setFreebytes((short) (data.length - sizeOf()),
                     data);
    }

    /**
     * Returns int value for 4 byte array
     */
    public static final int readInt(final byte[] b)
    {
        return readInt(b, 0);
    }

    /**
     * Returns int value for 4 byte array in the specified offset
     */
    public static final int readInt(final byte[] b, final int offset)
    {
        // The shifted bytes do not overlap, so + acts as |. The top byte supplies the sign, so ff
        // ff ff fe reads as -2.
        return ((b[offset] & 0xff)<<24)
            + ((b[offset + 1] & 0xff)<<16)
            + ((b[offset + 2] & 0xff)<<8)
            + (b[offset + 3] & 0xff);
    }

    /**
     * Returns long value for 8 byte array
     */
    public static final long readLong(final byte[] b)
    {
        return readLong(b, 0);
    }

    /**
     * Returns long value for 8 byte array in the specified offset
     */
    public static final long readLong(final byte[] b, final int offset)
    {
        // Each byte is widened to long before shifting, because an int shift distance is taken
        // modulo 32 and would fold the high bytes onto the low ones.
        return ((long)(b[offset + 0] & 0xff) << 56)
            + ((long)(b[offset + 1] & 0xff) << 48)
            + ((long)(b[offset + 2] & 0xff) << 40)
            + ((long)(b[offset + 3] & 0xff) << 32)
            + ((long)(b[offset + 4] & 0xff) << 24)
            + ((long)(b[offset + 5] & 0xff) << 16)
            + ((long)(b[offset + 6] & 0xff) << 8)
            + (long)(b[offset + 7] & 0xff);
    }

    /**
     * Returns short value for 2 byte array
     */
    public static final short readShort(final byte[] b)
    {
        return readShort(b, 0);
    }

    /**
     * Returns the short value of a 2 byte section of data
     */
    public static final short readShort(final byte[] b, final int offset)
    {
        // The result is signed, so bytes 80 00 read as -32768.
        return
            (short)(((b[offset] & 0xff)<<8) + (b[offset + 1] & 0xff));
    }

    /**
     * Reads a VInt from a byte array and returns its value.
     * The number of bytes read is returned through the IntHolder len if
     * it is not null.
     */
    public static final int readVInt(final byte[] b, final IntHolder len)
    {
        return readVInt(b, 0, len);
    }

    /**
     * Reads a VInt from a byte array and returns its value.
     * The number of bytes read is returned through the IntHolder len if
     * it is not null.
     */
    public static final int readVInt(final byte[] b,
                                     final int   offset,
                                     final IntHolder len)
    {
        // This is a narrowing cast, so a stored value above Integer.MAX_VALUE comes back as its
        // low 32 bits.
        return (int)readLongVInt(b, offset, len);
    }

    /**
     * Reads a long vint from a byte array and returns its value.
     * The number of bytes read is returned through the IntHolder len if
     * it is not null.
     */
    public static final long readLongVInt(final byte[] b,
                                          final int   offset,
                                          final IntHolder len)
    {
        // The format is big-endian with seven value bits per byte, and every byte except the last
        // has its top bit set. Reading stops at the first byte below 128, so such a byte must lie
        // at or after offset, or an ArrayIndexOutOfBoundsException is thrown.
        int i, o = offset;
        long val = 0;

        i = b[o++] & 0xFF;
        while (i > 127)
        {
            val <<= 7;
            // Each continuation byte adds its low 7 bits, and the shift above moves the earlier
            // groups up. For bytes 0x82 0x2c this gives (130-128)<<7 = 256, then 256 + 44 = 300.
            val += (i - 128) << 7;
            i = b[o++] & 0xFF;
        }
        val += i;

        if (len != null)
        {
            // This is the number of bytes consumed, which a caller can add to offset to reach the
            // next field.
            len.intVal = o - offset;
        }
        return val;
    }

    /**
     * Sets the number of bytes available in the region
     */
    public static final void setFreebytes(final short freebytes,
                                          final byte[] data)
    {
        writeShort(freebytes, data, 2);
    }

    /**
     * Sets a unique region number for zone
     */
    public static final void setNum(final int region_num, final byte[] data)
    {
        writeInt(region_num, data, 4);
    }

    /**
     * Sets the region type
     * Values that the region_type argument can have:
     *
     * <ul>
     *  <li> 0 for index leaf nodes and presumably for index nodes, too
     *  <li> 1 through 31 may be unallocated, since 0 is used for
     *       both index leaf nodes and index nodes, and 32 is the lowest
     *       indicated below
     *  <li> 32 for freespace region zero
     *  <li> 33 for master freespace region
     *  <li> 34 for freespace region
     *  <li> 35 for indirection region
     *  <li> 36 for indirection map
     *  <li> 37 for fragment region
     *  <li> 38 - (2^16 -1) unknown and/or unallocated
     * </ul>
     */
    public static final void setType(final short region_type,
                                     final byte[] data)
    {
        writeShort(region_type, data, 0);
    }

    /**
     * Returns the number of bytes in an int
     */
    public static final int sizeOfInt()
    {
        return 4;
    }

    /**
     * Returns the max number of bytes the regions header requires
     */
    public static int sizeOf = 8;

    /**
     * Returns the literal 8 and never reads the sizeOf field, so assigning that field changes no
     * offset computed here or in Region0.
     */
    public static int sizeOf()
    {
        return 8;
    }

    /**
     * Returns the number of bytes used by the packed VInt stored in the
     * specified byte array at the specified offset.
     */
    public static final int  sizeOfVInt(final byte[] b, final int offset)
    {
        int val, o = offset;

        val = 1;
        // Counts bytes up to and including the first one below 128. The same terminator rule as
        // readLongVInt applies, including the exception when no such byte exists before the array
        // end.
        for (int i = b[o++] & 0xFF; i > 127; i = b[o++] & 0xFF, val++);

        return val;
    }

    public static final int  SizeOfVInt(final int i)
    {
        return sizeOfVInt(i);
    }

    /**
     * Gives the byte count that writeVInt(long) produces for a non-negative int, one byte per 7
     * bits: 127 takes 1, 128 takes 2 and 16384 takes 3. Negative values fall into the first branch
     * and report 1.
     */
    public static final int sizeOfVInt(final int value)
    {
        if (value < 128)
        {
            return 1;
        }
        else
        if (value < 16384) // 2^14
        {
            return 2;
        }
        else
        if (value < 2097152) // 2^21
        {
            return 3;
        }
        else
        if (value < 268435456) // 2^28
        {
            return 4;
        }
        else
        {
            return 5;
        }
    }

    /**
     * The thresholds equal those in writeVInt(long), so for non-negative values the size reported
     * here matches the bytes written there.
     */
    public static final int sizeOfVInt(final long value)
    {
        if (value < 128)
        {
            return 1;
        }
        else
        if (value < 16384) // 2^14
        {
            return 2;
        }
        else
        if (value < 2097152) // 2^21
        {
            return 3;
        }
        else
        if (value < 268435456) // 2^28
        {
            return 4;
        }
        else
        if (value < 34359738356L)
        {
            return 5;
        }
        else
        {
            return 6;
        }
    }

    /**
     * Writes an int to a 4 byte array
     */
    public static final int writeInt(final int value, final byte[] b)
    {
        return writeInt(value, b, 0);
    }

    /**
     * Writes an int to a 4 byte array to specified offset
     */
    public static final int writeInt(final int value,
                                     final byte[] b,
                                     final int offset)
    {
        // Diagnostics are printed and the same exception is rethrown. Bytes before the failing
        // index are already stored, so a partly written int can remain in b.
        try
        {
            b[offset] = (byte)((value >>> 24) & 0xFF);
            b[offset + 1] = (byte)((value >>> 16) & 0xFF);
            b[offset + 2] = (byte)((value >>> 8) & 0xFF);
            b[offset + 3] = (byte)(value & 0xFF);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            System.out.println(e);
            System.out.println("offset=" + offset);
            System.out.println("data.length=" + b.length);
            throw e;
        }

        return 4;
    }

    /**
     * Writes a long to an 8 byte array
     */
    public static final int writeLong(final long value, final byte[] b)
    {
        return writeLong(value, b, 0);
    }

    /**
     * Writes a long to an 8 byte array to specified offset
     */
    public static final int writeLong(final long value,
                                      final byte[] b,
                                      final int offset)
    {
        b[offset] = (byte)((value >>> 56) & 0xFF);
        b[offset + 1] = (byte)((value >>> 48) & 0xFF);
        b[offset + 2] = (byte)((value >>> 40) & 0xFF);
        b[offset + 3] = (byte)((value >>> 32) & 0xFF);
        b[offset + 4] = (byte)((value >>> 24) & 0xFF);
        b[offset + 5] = (byte)((value >>> 16) & 0xFF);
        b[offset + 6] = (byte)((value >>> 8) & 0xFF);
        b[offset + 7] = (byte)(value & 0xFF);
        return 8;
    }

    /**
     * Writes a short to a 2 byte array
     */
    public static final int writeShort(final short value, final byte[] b)
    {
        return writeShort(value, b, 0);
    }

    /**
     * Writes a short to a 2 byte array
     */
    public static final int writeShort(final short value,
                                       final byte[] b,
                                       final int offset)
    {
        // >>> on a short first widens it to int with sign extension, and & 0xFF keeps only the
        // intended byte, so negative shorts are written as their two's-complement bytes.
        b[offset] = (byte)((value >>> 8) & 0xFF);
        b[offset + 1] = (byte)(value & 0xFF);
        return 2;
    }

    /**
     * Writes an int value as a VInt.  The byte array must contain
     * sufficient space to store the Vint. Returns the
     * number of bytes written.  See sizeOfVInt(), above, for a way
     * to determine the number of bytes required to store the vint.
     */
    public static final int writeVInt(final int value, final byte[] b)
    {
        return writeVInt((long)value,b,0);
    }

    /**
     * Writes an int value as a VInt.  The byte array must contain
     * sufficient space to store the Vint. Returns the
     * number of bytes written.  See sizeOfVInt(), above, for a way
     * to determine the number of bytes required to store the vint.
     */
    public static final int writeVInt(final int value,
                                      final byte[] b,
                                      final int offset)
    {
        return writeVInt((long)value,b,offset);
    }

    /**
     * Writes an long value as a VInt.  The byte array must contain
     * sufficient space to store the Vint. Returns the
     * number of bytes written.  See sizeOfVInt(), above, for a way
     * to determine the number of bytes required to store the vint.
     */
    public static final int writeVInt(final long value, final byte[] b)
    {
        return writeVInt(value, b, 0);
    }

    /**
     * Writes an long value as a VInt.  The byte array must contain
     * sufficient space to store the Vint. Returns the
     * number of bytes written.  See sizeOfVInt(), above, for a way
     * to determine the number of bytes required to store the vint.
     */
    public static final int writeVInt(final long value,
                                      final byte[] b,
                                      final int offset)
    {
        // Negative values are rejected, so the int overloads also throw IllegalArgumentException
        // for any negative int.
        if (value < 0)
        {
            throw new IllegalArgumentException("value=" + value);
        }
        else if (value < 128)
        {
            b[offset] = (byte)(value);
            return 1;
        }
        else if (value < 16384) // 2^14
        {
            // Example: 300 gives a first byte of (300>>>7)+128 = 130 (0x82) and a second byte of
            // 300 & 0x7f = 44 (0x2c). readLongVInt turns 0x82 0x2c back into 300.
            b[offset] = (byte)(((value >>> 7) + 128) & 0xff);
            b[offset + 1] = (byte)(value & 0x7f);
            return 2;
        }
        else if (value < 2097152) // 2^21
        {
            b[offset] = (byte)(((value >>> 14) + 128) & 0xff);
            b[offset + 1] = (byte)((((value >>> 7) & 0x7f) + 128) & 0xff);
            b[offset + 2] = (byte)(value & 0x7f);
            return 3;
        }
        else if (value < 268435456) // 2^28
        {
            b[offset] = (byte)(((value >>> 21) + 128) & 0xff);
            b[offset + 1] = (byte)((((value >>> 14) & 0x7f) + 128) & 0xff);
            b[offset + 2] = (byte)((((value >>> 7) & 0x7f) + 128) & 0xff);
            b[offset + 3] = (byte)(value & 0x7f);
            return 4;
        }
        else if (value < 34359738356L)
        {
            b[offset] = (byte)(((value >>> 28) + 128) & 0xff);
            b[offset + 1] = (byte)((((value >>> 21) & 0x7f) + 128) & 0xff);
            b[offset + 2] = (byte)((((value >>> 14) & 0x7f) + 128) & 0xff);
            b[offset + 3] = (byte)((((value >>> 7) & 0x7f) + 128) & 0xff);
            b[offset + 4] = (byte)(value & 0x7f);
            return 5;
        }
        else
        {
            b[offset] = (byte)(((value >>> 35) + 128) & 0xff);
            b[offset + 1] = (byte)((((value >>> 28) & 0x7f) + 128) & 0xff);
            b[offset + 2] = (byte)((((value >>> 21) & 0x7f) + 128) & 0xff);
            b[offset + 3] = (byte)((((value >>> 14) & 0x7f) + 128) & 0xff);
            b[offset + 4] = (byte)((((value >>> 7) & 0x7f) + 128) & 0xff);
            b[offset + 5] = (byte)(value & 0x7f);
            return 6;
        }
    }

    /**
     * Exits the JVM with status 16, the same status main uses when a UTF-8 conversion fails.
     */
    public static void usage()
    {
        System.out.println("usage: Region [-v <vint>] [-i <int>]");
        System.out.println("\tWhere -v reads a VInt in hex and print the int");
        System.out.println("\t    and -i reads an int and prints the VInt");
        System.exit(16);
    }
    /**
     * Command-line converter. An option takes its value either attached (-v822c) or as the next
     * argument. A bare option sets a flag that the next non-dash argument consumes, and the flag
     * is then cleared. -c turns a hex UTF-16 code unit into UTF-8 bytes, -u decodes hex UTF-8
     * bytes, -v decodes a hex VInt and -i encodes a decimal int.
     */
    public static void main(final String args[])
    {
        IntHolder vIntLen = new IntHolder();
        int i,j,k;
        boolean fFromUTF = false,
                fInt = false,
                fToUTF = false,
                fVInt = false;
        char c,d;
        String s;
        byte[] b = null;
        // A -v value is limited to 20 bytes (40 hex digits), and the buffer is reused between
        // arguments without clearing.
        byte buffer[] = new byte[20];

        char cc[] = new char[1];

        for (i = 0; i < args.length; i++)
        {
            if (args[i].charAt(0) == '-')
                switch (args[i].length() > 1 ? args[i].charAt(1) : ' ')
                {
                    case 'c':
                        fToUTF = true;
                        if (args[i].length() == 2)
                        {
                            break;
                        }
                        // The char cast keeps only 16 bits at each step, so only the last four hex
                        // digits count: -c10041 yields 0x0041.
                        c = 0;
                        for (j = 2; j < args[i].length(); j++)
                            c = (char)((c * 16) + hexDigit(args[i].charAt(j)));
                        cc[0] = c;
                        s = new String(cc);
                        try
                        {
                            b =  s.getBytes("UTF8");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            System.exit(16);
                        }
                        System.out.println(Util.byteArrayToString(b));
                        fToUTF = false;
                        break;
                    case 'i':
                        fInt = true;
                        if (args[i].length() == 2)
                        {
                            break;
                        }
                        j = Integer.parseInt(args[i].substring(2));
                        Region.writeVInt(j, buffer);
                        for (k = 0; k < Region.sizeOfVInt(j); k++)
                        {
                            // Printing two nibbles per byte keeps leading zeros, so byte 5 prints
                            // as 05 and 300 prints as 822c.
                            System.out.print(Integer.toHexString((buffer[k] & 0xFF)/16));
                            System.out.print(Integer.toHexString((buffer[k] & 0xFF)%16));
                        }
                        System.out.println();
                        fInt = false;
                        break;
                    case 'u':
                        fFromUTF = true;
                        if (args[i].length() == 2)
                        {
                            break;
                        }
                        b = new byte[(args[i].length()-2)/2];
                        // Each pair of hex digits is one byte. An odd digit count makes
                        // charAt(j+1) throw StringIndexOutOfBoundsException.
                        for (j = 2, k = 0; j < args[i].length();k++)
                        {
                            System.out.println("j=" + j + ", k=" + k);
                            b[k] = (byte)((hexDigit(args[i].charAt(j))*16) +
                                          hexDigit(args[i].charAt(j+1)));
                            j += 2;
                        }
                        try
                        {
                            s = new String(b, "UTF8");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            System.exit(16);
                            break;
                        }
                        for (j = 0; j < s.length(); j++)
                        {
                            System.out.print(s.charAt(j) + "(" +
                                             Integer.toHexString(s.charAt(j)) +
                                             ")");
                        }
                        System.out.println();
                        fFromUTF = false;
                        break;
                    case 'v':
                        fVInt = true;
                        if (args[i].length() == 2)
                        {
                            break;
                        }
                        for (j = 2, k = 0; j < args[i].length(); k++)
                        {
                            d = (char)((hexDigit(args[i].charAt(j))*16) +
                                       hexDigit(args[i].charAt(j+1)));
                            buffer[k] = (byte)d;
                            j += 2;
                        }
                        // readVInt stops at the first byte below 128, so any hex bytes after it
                        // are ignored.
                        System.out.println(Region.readVInt(buffer, 0, vIntLen));
                        fVInt = false;
                        break;
                    default:
                        System.out.println("unrecognized argument!");
                        usage();
                }
            else
            if (fVInt)
            {
                for (j = 0, k = 0; j < args[i].length(); k++)
                {
                    d = (char)((hexDigit(args[i].charAt(j))*16) +
                               hexDigit(args[i].charAt(j+1)));
                    buffer[k] = (byte)d;
                    j += 2;
                }
                System.out.println(Region.readVInt(buffer, 0, vIntLen));
                fVInt = false;
            }
            else
            if (fInt)
            {
                j = Integer.parseInt(args[i]);
                Region.writeVInt(j, buffer);
                for (k = 0; k < Region.sizeOfVInt(j); k++)
                {
                    System.out.print(Integer.toHexString((buffer[k] & 0xFF)/16));
                    System.out.print(Integer.toHexString((buffer[k] & 0xFF)%16));
                }
                System.out.println();
                fInt = false;
            }
            else
            if (fToUTF)
            {
                c = 0;
                for (j = 0; j < args[i].length(); j++)
                    c = (char)((c * 16) + hexDigit(args[i].charAt(j)));
                cc[0] = c;
                s = new String(cc);
                b = null;
                try
                {
                    b =  s.getBytes("UTF8");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    System.exit(16);
                }
                System.out.println(Util.byteArrayToString(b));
                fToUTF = false;
            }
            else
            if (fFromUTF)
            {
                b = new byte[args[i].length()/2];
                for (j = 0, k = 0; j < args[i].length(); k++)
                {
                    b[k] = (byte)((hexDigit(args[i].charAt(j))*16) +
                                  hexDigit(args[i].charAt(j+1)));
                    j += 2;
                }
                try
                {
                    s = new String(b, "UTF8");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    System.exit(16);
                    return;
                }
                for (j = 0; j < s.length(); j++)
                {
                    System.out.print(s.charAt(j) + "(" +
                                     Integer.toHexString(s.charAt(j)) + ")");
                }
                System.out.println();
                fFromUTF = false;
            }
            else
            {
                System.out.println("unrecognized argument!");
                usage();
            }
        }
    }
}
