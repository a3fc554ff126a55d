package ORG.fenrotra.pears.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * VariableDataInputStream is a subclass of DataInputStream which adds a 
 * readVInt() method to read a variable length int with the storage size 
 * determined by the magnitude of the int.
 */

public class VariableDataInputStream extends DataInputStream
{
/**
 * This main method is for testing the VariableDataInputStream class.
 * @param args	Not used
 */
   public static void main(String[] args)
   {
      int i = 0;
      int j = 0;
      int start = 0;

      System.out.println("Testing VariableDataInputStream");
      try (VariableDataInputStream file = new VariableDataInputStream("VariableDataStream.dat"))
      {
	 i = start = file.readVInt();
	 // Expects consecutive values as written by VariableDataOutputStream.main; the loop ends only
	 // on EOFException.
	 for (i++;;i++)
	    if ((j = file.readVInt()) != i)
	       System.out.println("Integer i=" + i + " returned as " + j);
      }
      catch (EOFException e)
      {
      }
      catch (IOException e)
      {
	 System.out.println("IO error reading i=" + i + e);
      }
      System.out.println("Read integers " + start + "-" + (i-1));
   }

/**
 * Constructor for reading from a filename.
 * @param filename  Name of file to create for creating a stream from.
 * @exception FileNotFoundException When the file doesn't exist or the filename 
 * is invalid
 */
   public VariableDataInputStream(String filename) throws FileNotFoundException
   {
      // Reads the file through a 64 KiB buffer.
      super(new BufferedInputStream(new FileInputStream(filename), 65536));
   }

/**
 * Constructor for reading from any InputStream.
 * @param in	the InputStream to access
 */
   public VariableDataInputStream(InputStream in)
   {
      super(in);
   }

/**
 * The readVInt() method reads the bytes necessary to determine an int 
 * with a variable length from the stream.
 * @return the int described by the bytes
 * @exception IOException when an error occurs reading from the stream
 * @exception EOFException when the end of file is reached
 */
   public int readVInt() throws IOException
   {
      int val = 0;
      int i;

      // Big-endian 7-bit groups. A byte above 127 means more bytes follow, and the first byte at
      // or below 127 is the last. For example, 0x82 0x2C gives (2 << 7) + 44 = 300. An end of
      // stream in mid-value throws EOFException.
      for (i = readUnsignedByte(); i > 127; i = readUnsignedByte())
	 val = (val << 7) + ((i - 128) << 7);
      val += i;
      return val;
   }
}
