package ORG.fenrotra.pears.util;

/*
Header of a fragment in a FragmentFile region:
----------------------
Offset        Size
Bytes         Bytes
0             2       Fragment length, header included
2             4       Fragment ID
6             2       Type (1 record, 2 postings, 3 postings list map); negative on the
                      continuation fragments of a record
8             4       ID of the next fragment of the record, 0 for none
*/
public class FragmentHeader
{
    public static final int sizeOf()
    {
        return 12;
    }

    public static final int getFragLen(Pointer p)
    {
        return Region.readShort(p.data, p.offset) & 0xffff;
    }

    public static final void setFragLen(int len, Pointer p)
    {
        Region.writeShort((short) len, p.data, p.offset);
    }

    public static final int getFragID(Pointer p)
    {
        return Region.readInt(p.data, p.offset + 2);
    }

    public static final void setFragID(int id, Pointer p)
    {
        Region.writeInt(id, p.data, p.offset + 2);
    }

    /**
     * Returns the type without its continuation sign.
     */
    public static final int getType(Pointer p)
    {
        return Math.abs(Region.readShort(p.data, p.offset + 6));
    }

    public static final void setType(int type, Pointer p)
    {
        Region.writeShort((short) type, p.data, p.offset + 6);
    }

    /**
     * The first fragment of a record carries a positive type.
     */
    public static final boolean getIsFirst(Pointer p)
    {
        return Region.readShort(p.data, p.offset + 6) > 0;
    }

    public static final int getNext(Pointer p)
    {
        return Region.readInt(p.data, p.offset + 8);
    }

    public static final void setNext(int next, Pointer p)
    {
        Region.writeInt(next, p.data, p.offset + 8);
    }

    /**
     * Writes a header over free space: the given length, no ID, no type and no next fragment.
     */
    public static final void clear(short len, Pointer p)
    {
        setFragLen(len, p);
        setFragID(-1, p);
        setType(0, p);
        setNext(0, p);
    }

    public static String toString(Pointer p)
    {
        return "FragID=" + getFragID(p) +
            ", FragLen=" + getFragLen(p) +
            ", Type=" + Region.readShort(p.data, p.offset + 6) +
            ", Next=" + getNext(p);
    }
}
