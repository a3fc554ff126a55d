package ORG.fenrotra.pears.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Recreate a BTreeDictionary from a salvaged data file.
 *
 * Input parameters:
 *  input_file:  a file that contains pairs of <key, data>
 *  btd_files_prefix:  the prefix to the files serving the BTreeDictionary.
 */
public class RebuildSalvagedBTD
extends Thread
{
	private static String me = "ORG.fenrotra.pears.util.RebuildSalvagedBTD";
	private static String usage = "Usage: java " + me + " input_file btd_files_prefix";
	private static boolean debug = true;
	private static String dataFileName = null;
	private static String btdFileNamePrefix = null;
	/**
	 * Standard main method.
	 */
	public static void main(String args[])
	{
		parseArgs(args);
		init(args);
		new RebuildSalvagedBTD();
	}
	
	/**
	 * Parse command line parameters.
	 */
	private static final void parseArgs(String[] args)
	{
		if (args.length != 2)
		{
			System.err.println(usage);
			System.err.println();
			System.exit(-1);
		}

		dataFileName = args[0];
		btdFileNamePrefix = args[1];
	}

	/**
	 * Initialize.
	 */
	private static final void init(String[] args)
	{
		me = "ORG.fenrotra.pears.util.RebuildSalvagedBTD";
	}

	public RebuildSalvagedBTD()
	{
		BTreeDictionary btd = null;
		try
		{
			if (dataFileName != null)
			{
				// test if output files exist; if so, don't proceed.
				try
				{
					// Both the ".serialized" and ".pdb" files are checked, so an existing
					// dictionary is never overwritten when either file is present.
					File f1 = new File(btdFileNamePrefix + ".serialized");
					File f2 = new File(btdFileNamePrefix + ".pdb");
					if (f1.exists() || f2.exists())
					{
						// one of the outputs exist
						System.out.println("A file with prefix " + btdFileNamePrefix + " already exists.");
						return;
					}
					// neither output exists; continue creating it.
					// serialize.
					FileOutputStream fos = new FileOutputStream(btdFileNamePrefix + ".serialized");
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					// An empty dictionary is written to ".serialized" and then read back below.
					// The pairs go into the copy that is read back, not into x.
					BTreeDictionary x = new BTreeDictionary(btdFileNamePrefix);
					// writing commits, which needs the files open
					x.get("");
					oos.writeObject(x);
					fos.close();
					x.close();
				}
				catch (Exception x)
				{
					System.out.println(x.getMessage());
					return;
				}

				try
				{
					FileInputStream fis = new FileInputStream(btdFileNamePrefix + ".serialized");
					ObjectInputStream ois = new ObjectInputStream(fis);
					btd = (BTreeDictionary) ois.readObject();
					fis.close();
				}
				catch (Exception x)
				{
					x.printStackTrace();
					System.out.println("FAILED TO CREATE BTreeDictionary");
					return;
				}
			}

			DataInputStream dis = new DataInputStream(new FileInputStream(dataFileName));
			String key;
			byte[] data;
			Object o;
			int count = 0;
			int dataSize;
			// This loop has no end test. It stops at the first exception, and that includes the
			// EOFException at the normal end of the input.
			while (true)
			{
				// count is raised before each read, so after 3 stored pairs the end-of-file
				// exception reports pair number 4.
				count++;
				try
				{
					// Each pair is a readUTF key, then a 4-byte int length, then that many bytes
					// holding a serialized object.
					key = dis.readUTF();
					dataSize = dis.readInt();
					data = new byte[dataSize];
					dis.readFully(data);
					System.out.println("Pair: " + key + ", " + data);
					o = deserialize(data);
					btd.put(key, o);
				}
				catch (Exception x)
				{
					System.out.println("Problem on pair number " + count);
					System.out.println(x.getMessage());
					x.printStackTrace();
					System.out.println("Read " + (count - 1) + " pairs.");
					break;
				}
			}
			dis.close();
			try
			{
				// This overwrites ".serialized" with the filled dictionary, replacing the empty
				// copy written before the loop.
				doSerialization(btd, btdFileNamePrefix);
			}
			catch (Exception x)
			{
				System.out.println("FAILED TO SERIALIZE BTreeDictionary");
				throw x;
			}

			System.out.println("Done.");
		}
		catch (Exception x)
		{
			System.out.println(x.getMessage());
			x.printStackTrace();
		}
	}

	/**
	 * Write a copy of the dictionary to a file as a serialized Java
	 * object.
	 */
	private void doSerialization(BTreeDictionary d, String fileNamePrefix)
	throws IOException
	{
		// Does nothing when either argument is null.
		if (d != null && fileNamePrefix != null)
		{
			String serializedFileName = fileNamePrefix + ".serialized";
			FileOutputStream fos = new FileOutputStream(serializedFileName);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(d);
			fos.close();
		}
	}

	/**
	 * Convert a byte array holding a serialized object back to the object.
	 */
	private Object deserialize(Object o)
	{
		// A null input is returned as is. Any failure while reading the object gives null instead
		// of an exception. A non-byte[] argument throws ClassCastException, because the cast is
		// outside the try.
		if (o == null)
			return o;
		byte[] rawObject = (byte[]) o;
		if (rawObject != null)
		{
			try
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(rawObject);
				ObjectInputStream ois = new ObjectInputStream(bais);
				o = ois.readObject();
				ois.close();
			}
			catch (Exception x)
			{
				System.out.println(x.getMessage());
				x.printStackTrace();
				return null;
			}
		}
		return o;
	}
}
