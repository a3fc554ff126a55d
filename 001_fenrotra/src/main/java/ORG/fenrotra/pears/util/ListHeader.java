/*
 * Static accessors for list-header fields in a byte buffer at a Pointer's offset: PrevID is at
 * offset 6 and NextRegion at offset 10, both read and written through Region's int helpers, and
 * toString adds the inherited fragment fields.
 */
package ORG.fenrotra.pears.util;

public class ListHeader extends FragmentHeader
{
    public static final int getNextRegion(Pointer p)
	{
		return Region.readInt(p.data, p.offset + 10);
	}
    	
    public static final int getPrevID(Pointer p)
	{
		return Region.readInt(p.data, p.offset + 6);
	}
    	
    public static final void setNextRegion(int val, Pointer p)
	{
		Region.writeInt(val, p.data, p.offset + 10);
	}
    	
    public static final void setPrevID(int val, Pointer p)
	{
		Region.writeInt(val, p.data, p.offset + 6);
	}
    	
    public static final String toString(Pointer p)
	{
		return "FragID=" + getFragID(p) +
			", FragLen=" + getFragLen(p) +
			", PrevID=" + getPrevID(p) +
			", NextRegion=" + getNextRegion(p);
	}
}
