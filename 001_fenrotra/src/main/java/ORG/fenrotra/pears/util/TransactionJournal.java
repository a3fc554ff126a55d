/*
 * Appends framed entries to a journal file: fixed header bytes, the transaction start time, tag1,
 * the entry time, tag2, a one-byte type code, then the trailer. resync opens the file in append
 * mode and writes a RESYNC entry, write adds ADD or DELETE entries with a record's bytes, and
 * commit writes a COMMIT entry and closes the file. The open stream marks a transaction in
 * progress, so calls must run resync, writes, then commit.
 */
package ORG.fenrotra.pears.util;

import ORG.fenrotra.ber.BerString;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user maintain a series of records on disk that can be processed
 * to repair an index if it gets corrupted.
 */

public class TransactionJournal 
{
   static final int STDBUFFERSIZE = 32768;

   /**
    * Type codes written as the single byte that follows tag2 in each entry.
    */
   public static final int RESYNC = 0;
   public static final int ADD = 1;
   public static final int DELETE = 2;
   public static final int COMMIT = 3;

   int recordCount = 0;
   int transactionCount = 0;
   BufferedOutputStream file = null;
   byte[] add = new byte[1];
   byte[] commit = new byte[1];
   byte[] currentTransactionTime = new byte[8];
   byte[] delete = new byte[1];
   byte[] header = new byte[4];
   byte[] resync = new byte[1];
   byte[] tag1 = new byte[2];
   byte[] tag2 = new byte[2];
   byte[] trailer = new byte[2];
   /**
    * Set once in resync and repeated in every entry until the next resync.
    */
   byte[] transactionStartTime = new byte[8];
   String transactionJournalName;

   public TransactionJournal(String transactionJournalName) throws IOException
   {
      this.transactionJournalName = transactionJournalName;
      resync[0] = (byte) RESYNC;
      add[0] = (byte) ADD;
      delete[0] = (byte) DELETE;
      commit[0] = (byte) COMMIT;
      header[0] = (byte) 0x60;
      header[1] = (byte) 0x80;
      header[2] = (byte) 0x80;
      header[3] = (byte) 0x08;
      tag1[0] = (byte) 0x81;
      tag1[1] = (byte) 0x08;
      tag2[0] = (byte) 0x82;
      tag2[1] = (byte) 0x01;
      trailer[0] = (byte) 0x00;
      trailer[1] = (byte) 0x00;
      // The journal starts open with a RESYNC entry written, so write works at once.
      resync();
   }

   public void close() throws IOException
   {
      commit();
      System.out.println(transactionCount + " transactions processed with " + recordCount + " records journalled");
   }

   public void commit() throws IOException
   {
      // With no open stream, commit writes nothing and leaves transactionCount alone, so a
      // repeated commit does nothing.
      if (file != null)
      {
	 file.write(header);
	 file.write(transactionStartTime);
	 file.write(tag1);
	 Region.writeLong(System.currentTimeMillis(), currentTransactionTime);
	 file.write(currentTransactionTime);
	 file.write(tag2);
	 file.write(commit);
	 file.write(trailer);
	 // Closing flushes the buffered entries, and clearing the field makes write fail until resync.
	 file.close();
	 file = null;
	 transactionCount++;
      }
   }

   public void resync() throws FileNotFoundException, IOException
   {
      // While a transaction is open, resync writes nothing and keeps the current start time.
      if (file == null)
      {
	 file = new BufferedOutputStream(new FileOutputStream(transactionJournalName, true), STDBUFFERSIZE);
	 Region.writeLong(System.currentTimeMillis(), transactionStartTime);
	 file.write(header);
	 file.write(transactionStartTime);
	 file.write(tag1);
	 Region.writeLong(System.currentTimeMillis(), currentTransactionTime);
	 file.write(currentTransactionTime);
	 file.write(tag2);
	 file.write(resync);
	 file.write(trailer);
      }
   }

   public void write(int type, ORG.fenrotra.ber.BerString record) throws IOException
   {
      if (file == null)
	 throw new IOException("TransactionJournal.resync() must be called before writing records");
      if (type != ADD && type != DELETE)
	 throw new IOException("TransactionJournal.write called with a bad transaction type: " + type);
      file.write(header);
      file.write(transactionStartTime);
      file.write(tag1);
      Region.writeLong(System.currentTimeMillis(), currentTransactionTime);
      file.write(currentTransactionTime);
      file.write(tag2);
      if (type == ADD)
	 file.write(add);
      else
	 file.write(delete);
      // Only ADD and DELETE entries carry record bytes, placed between the type byte and the
      // trailer.
      file.write(record.record());
      file.write(trailer);
      recordCount++;
   }
}
