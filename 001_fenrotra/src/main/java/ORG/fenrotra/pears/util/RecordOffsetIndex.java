package ORG.fenrotra.pears.util;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;

/**
 * The RecordOffsetIndex is an object composed of two parts: a key
 * field and a value field.  The key field identifies a record.  The value
 * field is a <code>byte[]</code> corresponding to the offset and
 * length: call new RecordPosition(byte[]) to get the offset and
 * length represented by the value field.
 */
public class RecordOffsetIndex
extends Dictionary
{
	BTreeDictionary btd;
	static int nameCounter = 0;
	
	private static synchronized String generatedName()
	{
		return "RecordOffsetIndex-" + System.currentTimeMillis() + "-" + (nameCounter++);
	}
	
	/**
	 * Standard constructor.
	 */
	public RecordOffsetIndex()
	{
		super();
		btd = new BTreeDictionary();
		// The name comes from the clock in milliseconds and a counter, so two instances made in the
		// same millisecond get different names.
		btd.setDBName(generatedName());
		// With data serialization off, values are stored as the byte arrays given. put rejects
		// anything else.
		btd.setSerializeData(false);
	}
	
	/**
	 * For specifying the number of records per block (cell).
	 */
	public RecordOffsetIndex(int blocksize)
	{
		super();
		btd = new BTreeDictionary(blocksize);
		btd.setDBName(generatedName());
		btd.setSerializeData(false);
	}
	
	/**
	 * For specifying a different cache size than the default.
	 */
	public RecordOffsetIndex(int blocksize, int cachesize)
	{
		super();
		btd = new BTreeDictionary(blocksize, cachesize);
		btd.setDBName(generatedName());
		btd.setSerializeData(false);
	}
	
	/**
	 * Specify name of file(s) from which to read and into which to
	 * write the newly-constructed RecordOffsetIndex.
	 */
	public RecordOffsetIndex(String dbname)
	{
		super();
		btd = new BTreeDictionary(dbname);
		btd.setSerializeData(false);
	}
	
	/**
	 * Specify name of file(s) from which to read and into which to
	 * write the newly-constructed RecordOffsetIndex and the number of
	 * records per block (cell).
	 */
	public RecordOffsetIndex(String dbname, int blocksize)
	{
		super();
		btd = new BTreeDictionary(dbname, blocksize);
		btd.setSerializeData(false);
	}
	
	/**
	 * Specify name of file(s) from which to read and into which to
	 * write the newly-constructed RecordOffsetIndex as well as the
	 * number of records per block (cell) and the number of blocks
	 * to hold in memory.
	 */
	public RecordOffsetIndex(String dbname, int blocksize, int cacheSize)
	{
		super();
		btd = new BTreeDictionary(dbname, blocksize, cacheSize);
		btd.setSerializeData(false);
	}
	
	/**
	 * Commit and close all files.
	 */
	public void close()
	throws IOException
	{
		// Commits before closing, so no separate commit call is needed.
		btd.close();
	}
	
	/**
	 * Commit all files.
	 */
	public void commit()
	throws IOException
	{
		btd.commit();
	}
	
	public Enumeration elements()
	{
		return btd.elements();
	}
	
	public Object get(Object key)
	{
		return btd.get(key);
	}
	
	public boolean isEmpty()
	{
		return btd.isEmpty();
	}
	
	public Enumeration keys()
	{
		return btd.keys();
	}
	
	public Object put(Object key, Object value)
	{
		// Only byte[] values are accepted, such as RecordPosition.getByteArray produces. A null
		// value also fails this test. The dictionary is untouched when the exception is thrown.
		if (!(value instanceof byte[]))
		{
			throw new IllegalArgumentException("Object being put must be a byte array");
		}
		return btd.put(key, value);
	}
	
	public Object remove(Object key)
	{
		return btd.remove(key);
	}
	
	public int size()
	{
		return btd.size();
	}
}
