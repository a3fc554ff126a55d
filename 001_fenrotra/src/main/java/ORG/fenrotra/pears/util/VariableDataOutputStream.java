package ORG.fenrotra.pears.util;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * VariableDataOutputStream is a subclass of DataOutputStream which adds a 
 * writeVInt() method to write a non-negative variable length int with the size 
 * determined by the size of the int.
 */

public class VariableDataOutputStream extends DataOutputStream
{
/**
 * This main method is for testing the VariableDataOutputStream class.
 * @param args  arg[0] is the start integer to write (defaulting to 0)
 *              arg[1] is the end integer to write (defaulting to 10000+startInteger)
 *              arg[2] if present write fixed integers instead of variable 
 * length ints
 */
   public static void main(String[] args)
   {
      boolean fWriteVInts = true;
      int end = 10000;
      int i = 0;
      int start = 0;

      if (args.length >= 1)
      {
	 start = Integer.parseInt(args[0]);
	 end = start + 10000;
      }
      if (args.length >= 2)
	 end = Integer.parseInt(args[1]);
      if (args.length >= 3)
	 fWriteVInts = false;
      System.out.println("Testing VariableDataOutputStream: integers " + start + "-" + end);
      try
      {
	 // Overwrites VariableDataStream.dat, the file that VariableDataInputStream.main reads.
	 VariableDataOutputStream file = new VariableDataOutputStream(new BufferedOutputStream(new FileOutputStream("VariableDataStream.dat")));
	 for (i = start; i <= end; i++)
	    if (fWriteVInts)
	       file.writeVInt(i);
	    else
	       file.writeInt(i);
	 file.close();
      }
      catch (IOException e)
      {
	 System.out.println("IO error writing i=" + i + e);
      }
      System.out.println("VariableDataStream.dat written");
   }

/**
 * Setup the stream to allow writing variable length ints.
 * @param out  the OutputStream
 */
   public VariableDataOutputStream(OutputStream out)
   {
      super(out);
   }

/**
 * Write a non-negative int with variable size.
 * @param val  the Vint
 * @exception IOException when error writing
 */
   public void writeVInt(int val) throws IOException
   {
      // Negative values are rejected before any byte is written.
      if (val < 0)
	 throw new IOException("Illegal negative value for VInt");
      // Each byte holds 7 bits, high group first, and every byte but the last has 0x80 set. Values
      // below 2^7 take one byte, below 2^14 two, below 2^21 three, below 2^28 four, otherwise
      // five. For example, 300 writes 0x82 (0x80 + (300 >>> 7)) and then 0x2C (300 & 0x7F = 44).
      if (val < 0x80)
	 writeByte((byte) val);
      else
	 if (val < 0x4000)
	 {
	    writeByte((byte) (0x80 + (val >>> 7)));
	    writeByte((byte) (val & 0x7F));
	 }
	 else
	    if (val < 0x200000)
	    {
	       writeByte((byte) (0x80 + (val >>> 14)));
	       writeByte((byte) (0x80 + (val >>> 7 & 0x7F)));
	       writeByte((byte) (val & 0x7F));
	    }
	    else
	       if (val < 0x10000000)
	       {
		  writeByte((byte) (0x80 + (val >>> 21)));
		  writeByte((byte) (0x80 + (val >>> 14 & 0x7F)));
		  writeByte((byte) (0x80 + (val >>> 7 & 0x7F)));
		  writeByte((byte) (val & 0x7F));
	       }
	       else
	       {
		  // For a non-negative int, val >>> 28 is at most 7, so the lead byte stays within
		  // 0x80-0x87.
		  writeByte((byte) (0x80 + (val >>> 28)));
		  writeByte((byte) (0x80 + (val >>> 21 & 0x7F)));
		  writeByte((byte) (0x80 + (val >>> 14 & 0x7F)));
		  writeByte((byte) (0x80 + (val >>> 7 & 0x7F)));
		  writeByte((byte) (val & 0x7F));
	       }
   }
}
