/*
 * Stores variable-length records as chains of fragments in a FragmentFile, where a record's ID is
 * the ID of its first fragment and each fragment's header names the next, with 0 ending the chain.
 * WriteRecord splits and links the fragments, and ReadByteRecord follows the chain to rebuild the
 * bytes. A shared cursor, latestRecordID, lets the getNext methods walk records in ID order. The
 * record count lives in memory and is saved or reloaded only by commit and resync.
 */
package ORG.fenrotra.pears.util;

import ORG.fenrotra.Newton.db.DbOutOfSyncException;
import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;

public class HedrFile {
	static final boolean MakeMain = true;
	static final boolean debug = false;
	public static final short HEDR_FRAGMENT = 1;
	FragmentFile ff;
	/**
	 * Changed by AddRecord and RemoveRecord; it reaches the freespace file only through commit.
	 */
	int numRecs;
	/**
	 * Cursor for sequential reads: getNextRecordID scans just above it, and ReadByteRecord and
	 * getNextRecord move it to the ID they were given.
	 */
	int latestRecordID = 0;

	public HedrFile(FragmentFile ff) throws IOException {
		this.ff = ff;
		numRecs = ff.fsf.getInt("HedrFile", "numRecs", 0);
	}

	public synchronized int AddRecord(Pointer rec) throws IOException {
		int recordID = WriteRecord(rec);
		numRecs++;
		return recordID;
	}

	public void cacheStatus() {
		ff.cacheStatus();
	}

	public void commit() {
		ff.fsf.put("HedrFile", "numRecs", numRecs);
	}

	public final void FreeRecordID(int recordID) throws IOException {
		ff.freeFragmentID(recordID);
	}

	public int getLargestRecordID() {
		return ff.idir.getLargestRecordID();
	}

	/**
	 * Return the recordID of the last record retreived
	 * 
	 * @return The recordID of the last retrieved record.
	 */
	public int getLastRecordID() {
		return latestRecordID;
	}

	/**
	 * Returns the first record with an ID above recordID, not recordID itself; getNextRecord(0)
	 * gives the first record after ID 0.
	 */
	public BerString getNextRecord(int recordID) throws DbOutOfSyncException,
			IOException, NoSuchRecordException {
		latestRecordID = recordID;
		return getNextBerRecord();
	}

	public BerString getNextBerRecord() throws DbOutOfSyncException,
			IOException, NoSuchRecordException {
		int recordID = getNextRecordID();
		if (recordID == 0)
			return null;
		else
			return ReadBerRecord(recordID);
	}

	public byte[] getNextByteRecord() throws DbOutOfSyncException, IOException,
			NoSuchRecordException {
		int recordID = getNextRecordID();
		if (recordID == 0)
			return null;
		else
			return ReadByteRecord(recordID);
	}

	/**
	 * Skips missing IDs and fragments that are not a HEDR_FRAGMENT head, returning 0 when none is
	 * left. The cursor advances on every ID checked, so after a 0 later calls also return 0 until
	 * latestRecordID is lowered.
	 */
	public int getNextRecordID() throws IOException {
		Pointer ptr;
		int i;
		int largest = ff.getLargestFragmentID();
		for (i = latestRecordID + 1; i <= largest; i++) {
			latestRecordID = i;
			try {
				ptr = ff.readFragment(i, false);
			} catch (NoSuchRecordException e) {
				ptr = null;
			}
			if (ptr != null) {
				if (FragmentHeader.getIsFirst(ptr)
						&& (FragmentHeader.getType(ptr) == HEDR_FRAGMENT)) {
					ptr.free();
					return i;
				} else {
					ptr.free();
				}
			}
		}
		return 0;
	}

	public int getNumRecs() {
		return numRecs;
	}

	public BerString ReadBerRecord(int recordID) throws DbOutOfSyncException,
			IOException, NoSuchRecordException {
		BerString r;
		byte[] b = ReadByteRecord(recordID);

		r = new BerString(b);
		return r;
	}

	/**
	 * Walks the chain twice: the first pass checks that only the head is marked first and sums
	 * each payload (fragment length minus header size) to size the array, and the second copies
	 * payloads in order. Payloads of 120, 120 and 60 bytes give a 300-byte array filled at offsets
	 * 0, 120 and 240.
	 */
	public byte[] ReadByteRecord(int recordID) throws DbOutOfSyncException,
			IOException, NoSuchRecordException {
		boolean isFirst = true;
		byte[] record = null;
		Pointer ptr;
		int piecelen;
		int recordOffset = 0;
		int totlen = 0;
		int ID = recordID;

		latestRecordID = recordID;
		do {
			ptr = ff.readFragment(ID, false);
			if (ptr == null) { // make sure we have a valid fragment
				StringBuffer sb = new StringBuffer();
				sb.append("record not found, recordID=").append(recordID);
				System.out.println("\n*** " + sb.toString());
				throw new DbOutOfSyncException(sb.toString());
			}
			if (isFirst) {
				if (!FragmentHeader.getIsFirst(ptr)) {
					StringBuffer sb = new StringBuffer();
					sb.append("not first fragment, recordID=").append(recordID);
					System.out.println("\n*** " + sb.toString());
					throw new DbOutOfSyncException(sb.toString());
				}
			} else if (FragmentHeader.getIsFirst(ptr)) {
				StringBuffer sb = new StringBuffer();
				sb.append("next fragment thinks it should be first, ID=")
						.append(ID);
				System.out.println("\n*** " + sb.toString());
				throw new DbOutOfSyncException(sb.toString());
			}
			totlen += FragmentHeader.getFragLen(ptr)
					- FragmentHeader.sizeOf();
			ID = FragmentHeader.getNext(ptr);
			// A one-fragment record leaves the loop with isFirst true and ptr still held, so the
			// copy pass reuses it without reading it again.
			if ((ID == 0) && isFirst)
				break; // the whole record fits in this one fragment
			ptr.free();
			isFirst = false;
		} while (ID > 0);
		record = new byte[totlen];
		do {
			// For a multi-fragment record, recordID is the head ID on the first pass and then the
			// next link set at the end of each pass.
			if (!isFirst) { // the fragment is no longer held in ptr
				ptr = ff.readFragment(recordID, false);
			}
			piecelen = FragmentHeader.getFragLen(ptr)
					- FragmentHeader.sizeOf();
			System.arraycopy(ptr.data, ptr.offset + FragmentHeader.sizeOf(),
					record, recordOffset, piecelen);

			recordOffset += piecelen;
			recordID = FragmentHeader.getNext(ptr);
			ptr.free();
		} while (recordID > 0);
		return record;
	}

	/**
	 * Reads each next ID before removing its fragment. Only continuation IDs go through
	 * freeFragmentID; ReplaceRecord then writes the new record under the head's ID.
	 */
	public void RemoveRecord(int recordID) throws IOException,
			NoSuchRecordException {
		Pointer frag = ff.readFragment(recordID, false); // get the first
		// fragment
		int nextID = FragmentHeader.getNext(frag);
		ff.removeFragment(recordID);
		frag.free();
		while (nextID != 0) { // we'll break when we get a nextID of 0
			frag = ff.readFragment(nextID, false);
			int tempID = FragmentHeader.getNext(frag);
			ff.removeFragment(nextID);
			ff.freeFragmentID(nextID);
			nextID = tempID;
			frag.free();
		}
		numRecs--;
	}

	public Pointer replaceFragment(int fragmentID, Pointer data)
			throws IOException, NoSuchRecordException {
		return ff.replaceFragment(fragmentID, data);
	}

	/**
	 * RemoveRecord lowers the count and this raises it again, so a replacement leaves numRecs
	 * unchanged.
	 */
	public void ReplaceRecord(Pointer rec, int recordID, short type)
			throws IOException, NoSuchRecordException {
		RemoveRecord(recordID);
		WriteRecord(rec, recordID, type);
		numRecs++;
	}

	public void resync() {
		// Discards uncommitted changes; unlike the constructor's default of 0, a missing entry
		// gives -1.
		numRecs = ff.fsf.getInt("HedrFile", "numRecs", -1);
	}

	public String toString() {
		return "" + numRecs + " records in file\n" + ff.toString();
	}

	/**
	 * Counts records after ID 0 against numRecs and prints the average size and a 1 KB-bucket
	 * histogram. Bit 3 of bits also checks each record's asn1Len() + 1 against its byte count;
	 * null bits skips that.
	 */
	public void validate(BitSet bits) throws DbOutOfSyncException, InvalidDatabaseObjectException, IOException, NoSuchRecordException {
		BerString rec;
		int counts[] = new int[101];
		int i = 0;
		int id;
		long totlen = 0;
		boolean validateRecords = false;
		
		if (bits != null && bits.get(3)) {
			validateRecords = true;
		}
		rec = ReadBerRecord(0); // to validate the DBDesc
		if (validateRecords) {
			if (rec.asn1Len() + 1 != rec.record().length) {
				throw new InvalidDatabaseObjectException("DBDesc thinks it should be "
						+ (rec.asn1Len()+1) + " bytes long but it's really "
						+ rec.record().length + " bytes long\n" + rec);
			}
		}
			
		// Restarting at ID 1 also moves the position of any caller reading sequentially.
		latestRecordID = 0;
		i = 1;
		while ((id = getNextRecordID()) != 0) {
			rec = ReadBerRecord(id);
			int reclen = rec.record().length;
			totlen += reclen;
			try {
				// A 2500-byte record lands in bucket 2, while a 200000-byte record gives 195, past
				// the array, and is counted in the last bucket, index 100.
				++(counts[reclen / 1024]);
			} catch (IndexOutOfBoundsException e) {
				++(counts[counts.length - 1]);
			}
			if (validateRecords) {
				if (rec.asn1Len() + 1 != reclen) {
					throw new InvalidDatabaseObjectException("Record #" + (i)
							+ "(ID=" + id + ") thinks it should be "
							+ (rec.asn1Len()+1) + " bytes long but it's really "
							+ rec.record().length + " bytes long\n" + rec);
				}
			}
			i++; // i is one past the number of records counted so far
		}
		if ((i - 1) != numRecs) {
			throw new InvalidDatabaseObjectException(
					"Expected to find "
					+ numRecs
					+ " records in the Hedr file, but found "
					+ (i - 1) + " instead");
		}
		if (numRecs > 0) {
			System.out.println("Average record size is " + (totlen / numRecs));
		} else {
			System.out.println("Average record size is 0");
		}
		System.out.println("Record size distribution is:");
		System.out.print("<1k-" + counts[0] + "  ");
		for (i = 1; i < counts.length - 1; i++) {
			if (counts[i] > 0) {
				System.out.print("" + i + "k-" + counts[i] + "  ");
			}
		}
		// The loop leaves i at 100, so the overflow bucket prints as ">100k".
		if (counts[i] > 0) {
			System.out.print(">" + i + "k-" + counts[i] + "  ");
		}
		System.out.println();
		System.out.println("Hedr validated");
	}

	public boolean verifyNumLocked(int num) {
		if (!ff.verifyNumLocked(num)) {
			return false;
		}
		return true;
	}

	public int WriteRecord(Pointer recordPointer) throws IOException {
		return WriteRecord(recordPointer, -1);
	}

	public int WriteRecord(Pointer recordPointer, short type)
			throws IOException {
		return WriteRecord(recordPointer, -1, type);
	}

	public int WriteRecord(Pointer recordPointer, int recordID)
			throws IOException {
		return WriteRecord(recordPointer, recordID, HEDR_FRAGMENT);
	}

	/**
	 * The loop body runs at least once, so an empty record still gets one fragment. A recordID of
	 * -1 makes the head fragment's new ID the record ID; later fragments always get fresh IDs. The
	 * caller's Pointer is advanced until its length reaches 0.
	 */
	public int WriteRecord(Pointer recordPointer, int recordID, short type)
			throws IOException {
		boolean isFirst = true;
		Pointer ptr, lastPtr = null;
		int piecelen;
		int totlen = recordPointer.length;
		int tempID = recordID;

		do {
			ptr = ff.addFragment(recordPointer, tempID, true);
			tempID = -1;
			// Continuation fragments get the negated type, so only the head carries the record
			// type.
			FragmentHeader.setType(isFirst ? (int) type : -type, ptr);
			int fragID = FragmentHeader.getFragID(ptr);
			if (recordID == -1)
				recordID = fragID;
			isFirst = false;
			// A fragment is written only once the next one exists, because its header must first
			// get that fragment's ID as its next link.
			if (lastPtr != null) {
				FragmentHeader.setNext(fragID, lastPtr);
				ff.write(lastPtr.buffer);
				lastPtr.free();
			}
			lastPtr = ptr;
			piecelen = FragmentHeader.getFragLen(ptr)
					- FragmentHeader.sizeOf();
			recordPointer.offset += piecelen;
			recordPointer.length -= piecelen;
		} while (recordPointer.length > 0);
		ff.write(lastPtr.buffer); // need this for 0 length records
		lastPtr.free();
		return (recordID);
	}

	/**
	 * A primitive test driver for the Hedr class
	 */
	public static void main(String[] args) {
		FreespaceFile fsf;
		FragmentFile ff;
		HedrFile hedr;
		boolean newFile = false;
		Pointer recPtr = new Pointer();
		String filename = "hedr.db";
		int i;
		File f = new File(filename);

		try {
			if (f.exists()) {
				fsf = new FreespaceFile(filename);
			} else {
				newFile = true;
				fsf = new FreespaceFile(filename, "rw");
				fsf.Init(128);
			}
			ff = new FragmentFile(fsf);
			hedr = new HedrFile(ff);
		} catch (IOException e) {
			System.out.println("Unable to open file " + filename);
			System.out.println(e);
			return;
		}
		try {
			if (newFile) {
				System.out.println(fsf);
				System.out.println(hedr);
				// ID 0 is taken first, as in a database where it holds the description:
				// getNextRecord(0) below starts after it.
				ff.getNewFragmentID();
				DataDir dir = new DataDir(0, 1);
				// Record i holds "Field 1" through "Field i", since dir.add keeps adding to the
				// same DataDir before each write.
				for (i = 1; i < 500; i++) {
					System.out.print("" + i + " ");
					dir.add(1, 2, "Field " + i);
					BerString rec = new BerString(dir);
					recPtr.reset(rec.record());
					hedr.AddRecord(recPtr);
				}
				System.out.println("\n" + (i - 1) + " records written");
				hedr.commit();
				ff.commit();
				fsf.close(0);
				// Reopens the file so the check below reads what was saved, not in-memory state.
				fsf = new FreespaceFile(filename);
				ff = new FragmentFile(fsf);
				hedr = new HedrFile(ff);
			}
			System.out.println("\nValidating database");
			System.out.println(fsf);
			System.out.println(hedr);
			DataDir dir = new DataDir(hedr.getNextRecord(0));
			for (i = 1; i < 500; i++) {
				System.out.print(i + " ");
				DataDir subdir = dir.child();
				// The first field that differs from "Field j" prints an error and ends the test.
				for (int j = 1; j <= i; j++) {
					String str = "Field " + j;
					if (!subdir.getString().equals(str)) {
						System.out.println("\n** Error! **");
						System.out.println("Record " + i + " field " + j
								+ " should have contained '" + str
								+ "' but contained '" + subdir.getString()
								+ "' instead");
						return;
					}
					subdir = subdir.next();
				}
				BerString rec = hedr.getNextBerRecord();
				if (rec == null)
					break;
				dir = new DataDir(rec);
			}
			System.out.println(i + " records read");
			if (hedr.getNumRecs() != 499) {
				System.out.println("\n** Error! **");
				System.out.println("There should be 499 records in this file");
			}
			System.out.println(fsf);
			System.out.println(hedr);
			hedr.commit();
			fsf.close(0);
		} catch (NoSuchRecordException e) {
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("Unable to read file " + filename);
			e.printStackTrace();
		}
	}

}
