package ORG.fenrotra.pears.util;

/**
 * Collect a byte offset into a file and a length and provide the
 * ability to express that offset and length as a byte array that is
 * suitable as the value (the Object in the Dictionary entry) of an
 * entry in a BTreeDictionary.
 */
public class RecordPosition
{
	int length;
	/**
	 * ih is scratch space shared by every reset, so one instance must not be reset from two
	 * threads at once.
	 */
	IntHolder ih = new IntHolder();
	long offset;
	
	/**
	 * Standard constructor.
	 */
	public RecordPosition()
   {
   	super();
   }
	
	/**
	 * Initialize with offset and length expressed as a byte array.
	 */
	public RecordPosition(byte[] data)
   {
   	super();
		reset(data);
   }
	
	/**
	 * Initialize with offset and length expressed as a Pointer.
	 */
	public RecordPosition(Pointer ptr)
   {
   	super();
		reset(ptr);
   }
	
	/**
	 * Initialize with offset and length.
	 */
	public RecordPosition(long offset, int length)
   {
   	super();
		reset(offset, length);
   }
	
	/**
	 * Render this object as a byte array representing the offset and
	 * length of this object's contents.
	 */
	public byte[] getByteArray()
	{
		// The offset's VInt comes first, and the length's VInt follows with no separator. The
		// length therefore starts right after the offset's bytes.
		int offsetLength = Region.sizeOfVInt(offset);
		byte[] buf = new byte[offsetLength + Region.sizeOfVInt(length)];
		Region.writeVInt(offset, buf, 0);
		Region.writeVInt(length, buf, offsetLength);
		return buf;
	}
	
	/**
	 * Get the length (number of bytes) in the data (record).
	 */
	public int getLength()
	{
		return length;
	}
	
	/**
	 * Get the offset (number of bytes from the start of the data file)
	 * to the data (record).
	 */
	public long getOffset()
	{
		return offset;
	}
	
	/**
	 * Initialize with offset and length expressed as a byte array.
	 */
	public void reset(byte[] data)
	{
		offset = Region.readLongVInt(data, 0, ih);
		// ih.intVal now holds how many bytes the offset used. That is why the Pointer version adds
		// it to ptr.offset.
		length = Region.readVInt(data, ih.intVal, ih);
	}
	
	/**
	 * Initialize with offset and length expressed as a Pointer.
	 */
	public void reset(Pointer ptr)
	{
		offset = Region.readLongVInt(ptr.data, ptr.offset, ih);
		length = Region.readVInt(ptr.data, ptr.offset +ih.intVal, ih);
	}
	
	/**
	 * Initialize with offset and length.
	 */
	public void reset(long offset, int length)
	{
		this.offset = offset;
		this.length = length;
	}
	
	/**
	 * For debugging.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer("RecordPosition");
		sb.append(": offset=").append(offset);
		sb.append(", length=").append(length);
		return sb.toString();
	}
}
