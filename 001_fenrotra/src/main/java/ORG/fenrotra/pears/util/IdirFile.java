/*
 * Maps record IDs to region numbers through a two-level scheme kept in a FreespaceFile. Each
 * indirection region stores one int per record ID after the Region header, and the in-memory map
 * array holds the region number of each indirection region, indexed by recordID /
 * recordIDsPerRegion. The map array is saved as a chain of IDIR_MAP regions: each holds a
 * next-region pointer at Region.sizeOf() and map entries from Region.sizeOf()+4 on. The counters
 * live in the FreespaceFile under the "IdirFile" section, are read by the constructor and resync,
 * and are written only by commit, which calls unloadMap first.
 */
package ORG.fenrotra.pears.util;

import java.io.File;
import java.io.IOException;

public class IdirFile 
{
	//=========================================================================
	//  static fields
	//=========================================================================
	static final boolean MakeMain = true;
	static final boolean debug = false;
	
	//=========================================================================
	//  public static fields
	//=========================================================================
	public final static short REGION   = 35;
	public final static short IDIR_MAP = 36;

	//=========================================================================
	//  instance fields
	//=========================================================================
	boolean somethingChanged = false;
	Cache cache;
	FreespaceFile fsf;
	
	int blocksize;
	int firstMapRegion;
	int largestRecordIDOffset;
	int largestRecordIDRegion;
	int lastMapRegion;
	/**
	 * Map index stored in the last chunk read or written, so loadMap and unloadMap can resume at
	 * lastMapRegion instead of walking the whole chain.
	 */
	int lastStartingMapIndex = 0;
	int map[];
	int maxRegions;
	/**
	 * Count of indirection regions in use; map entries at or beyond this index hold nothing valid.
	 */
	int numMapRegions;
	int numRegions;
	int recordIDsPerRegion;

	//=========================================================================
	//  constructors
	//=========================================================================
	public IdirFile(FreespaceFile f)
	throws IOException {
		this(f, 80);
	}

	/**
	 * blocks is passed to the Cache; the one-argument constructor uses 80.
	 */
	public IdirFile(FreespaceFile f, int blocks)
	throws IOException
	{
		fsf = f;
		blocksize = fsf.getBlocksize();
		cache = new Cache(new Buffer(blocksize),fsf,blocks);
		// Every indirection region slot is a 4-byte int, so a block holds what remains after the
		// header divided by 4.
		recordIDsPerRegion = (blocksize - Region.sizeOf())/ 4;
		// Starting lastMapRegion at firstMapRegion makes the first loadMap walk the chain from its
		// head with lastStartingMapIndex 0.
		lastMapRegion = firstMapRegion = fsf.getInt("IdirFile","firstMapRegion",0);
		// Defaults to 1 so an empty database already counts the region allocated below as map[0].
		numRegions = fsf.getInt("IdirFile","numRegions",1);
		numMapRegions = fsf.getInt("IdirFile", "numMapRegions",0);
		maxRegions = numRegions + 100;
		map = new int [maxRegions];
		largestRecordIDOffset = fsf.getInt("IdirFile","largestRecordIDOffset",-1);
		// init empty database
		if (largestRecordIDOffset == -1) {
			map[0] = getEmptyRegionNum();
		}
		else {
			loadMap();
		}
	}

	//=========================================================================
	//  public instance methods
	//=========================================================================
	public void commit()
	throws IOException {
		// Nothing is written back in input mode; the cache is still committed either way.
		if (! fsf.isInputMode() && somethingChanged) {
			unloadMap();
			fsf.put("IdirFile", "firstMapRegion",        firstMapRegion);
			fsf.put("IdirFile", "numMapRegions",         numMapRegions);
			fsf.put("IdirFile", "numRegions",            numRegions);
			fsf.put("IdirFile", "largestRecordIDOffset", largestRecordIDOffset);
			somethingChanged = false;
		}
		cache.commit();
	}

	/**
	 * Allocates a new empty region, initializes it as an indirection region,
	 * writes it through the cache and returns its region number.
	 */
	private synchronized int getEmptyRegionNum()
	throws IOException {
		Buffer buf = cache.getEmptyRegion();
		int rnum = buf.getNum();
		buf.setFreebytes((short)0);
		buf.setType(REGION);
		// Zeroes the int just after the header: in an indirection region that is the first record
		// slot, and in a map region it is the next-region pointer, where zero ends the chain for
		// unloadMap.
		buf.writeInt(0,Region.sizeOf());
		cache.write(buf);
		return rnum;
	}

	public int getLargestRecordID() {
		// For example, with 60 IDs per region, 3 regions and offset 5 this gives 2*60+5 = 125; a
		// fresh file gives 0*60 + -1 = -1.
		return (numRegions-1) * recordIDsPerRegion + largestRecordIDOffset;
	}
	
	public synchronized int getNewRecordID()
	throws IOException {
		// On a fresh file the offset goes from -1 to 0, so the first ID issued is 0.
		if (++largestRecordIDOffset >= recordIDsPerRegion) {
			// Grows the map by two slots before the write below would reach the end of the array.
			if (numRegions+1 == maxRegions) {
				maxRegions=maxRegions+2;
				int newMap[] = new int [maxRegions];
				System.arraycopy(map, 0, newMap, 0, numRegions);
				map = newMap;
			}
			// The new region is recorded before numRegions is incremented, and the offset restarts
			// at 0 so the new ID is the first slot of that region.
			map[numRegions++]=getEmptyRegionNum();
			largestRecordIDOffset=0;
		}
		// return recordID
		return getLargestRecordID();
	}
	
	public int getRecordRegion(int recordID)
	throws IOException {
		int rid = recordID / recordIDsPerRegion;
		// Byte offset of the slot within the region, added to the header size below; with 60 IDs
		// per region, ID 125 is region index 2, byte offset 20.
		int offset = (recordID % recordIDsPerRegion) * 4;
		if (rid >= numRegions) {
			throw new IOException("Bad recordID: "+recordID);
		}
		int region = map[rid];
		Buffer buf = (Buffer)cache.read(region);
		int recordRegion = buf.readInt(Region.sizeOf() + offset);
		// The buffer is freed once the slot is read, so callers hold no cache buffer.
		cache.free(buf);
		return recordRegion;
	}

	/**
	 * Reads the region pointer map into memory.
	 */
	private void loadMap()
	throws IOException {
		int nextRegion, startingMapIndex;
		if (lastMapRegion > 0) {
			// we've previously read at least part of the map
			nextRegion = lastMapRegion;
			startingMapIndex = lastStartingMapIndex;
		}
		else {
			// we're starting from the beginning
			nextRegion = firstMapRegion;
			startingMapIndex = 0;
		}

		// Keeps room for numRegions entries, since resync may report more regions than the array
		// was built for.
		if (numRegions+1 >= maxRegions) {
			// make bigger map
			maxRegions = numRegions + 100;
			int newMap[] = new int [maxRegions];
			System.arraycopy(map, 0, newMap, 0, map.length);
			map = newMap;
		}
		
		while (startingMapIndex < numRegions) {
			// read the next chunk of the map
			Buffer buf = (Buffer)cache.read(nextRegion);
			// Remembers where this chunk begins so a later call resumes by rereading the whole
			// last chunk, which may have been partly filled.
			lastStartingMapIndex = startingMapIndex;
			
			// get all the values within this map region (unless we overrun the end)
			int offset = Region.sizeOf() + 4;
			// Each map region holds (blocksize - Region.sizeOf() - 4) / 4 entries; the loop also
			// stops once numRegions entries are filled.
			while (offset < blocksize && startingMapIndex < numRegions) {
				map[startingMapIndex] = buf.readInt(offset);
				offset+=4;
				startingMapIndex++;
			}

			// this region is finished

			lastMapRegion = nextRegion;
			
			// get the next map pointer
			nextRegion = buf.readInt(Region.sizeOf());
			
			cache.free(buf);
		}
	}
	
	public synchronized void resync()
	throws IOException {
		cache.resync();
		// Rereads the counters written by commit, then loadMap resumes from the last chunk read
		// rather than from the head of the chain.
		numMapRegions         = fsf.getInt("IdirFile", "numMapRegions",-1);
		largestRecordIDOffset = fsf.getInt("IdirFile", "largestRecordIDOffset",-1);
		numRegions            = fsf.getInt("IdirFile", "numRegions",-1);
		loadMap();
		somethingChanged = false;
	}

	public void setRecordRegion(int recordID, int regionNum)
	throws IOException 
	{
		int offset = (recordID % recordIDsPerRegion) * 4;
		// map holds the indirection region number, not the index; the slot offset is computed the
		// same way as in getRecordRegion.
		int rid = map[recordID / recordIDsPerRegion];
		Buffer buf = (Buffer)cache.readAndLock(rid);
		// A region whose type is still 0 is given the indirection type and zero free bytes before
		// its first slot is written.
		if (buf.getType() == 0) {
			buf.setType(REGION);
			buf.setFreebytes((short)0);
		}
		buf.writeInt(regionNum, Region.sizeOf() + offset);
		cache.write(buf);
		somethingChanged = true;
	}

	public String toString() {
		StringBuffer buf;
		if (largestRecordIDOffset < 0) {
			buf = new StringBuffer("No Indirection ID's have been issued yet.");
		}
		else {
			buf = new StringBuffer();
			// IDs start at 0, so the count issued is the largest ID plus one.
			buf.append(getLargestRecordID() + 1)
				.append(" Indirection ID's have been issued.\n")
				.append(numRegions)
				.append(" Indirection regions are in use.\n");
			buf.append("Indirection cache behavior:\n")
				.append(cache);
		}
		return buf.toString();
	}

	/**
	 * Write the indirection map out to the FragmentFile, continuing from
	 * the last map region written and chaining in new map regions as needed.
	 */
	private void unloadMap()
	throws IOException {
		int rid;
		// Zero means no map chain exists yet, so the head region is allocated on first save.
		if (firstMapRegion == 0) {
			firstMapRegion = getEmptyRegionNum();
		}
		Buffer buf = null;
		int startingMapIndex;
		if (lastMapRegion > 0) {
			rid = lastMapRegion;
			startingMapIndex = lastStartingMapIndex;
		}
		else {
			rid = firstMapRegion;
			startingMapIndex = 0;
		}
		// Counts only the map regions written in this pass, starting from the resume point.
		numMapRegions=0;
		while (startingMapIndex < numRegions) {
			// A zero next-pointer means the chain ends here: a new region is allocated and its
			// number stored in the previous buffer before that buffer is written below; on the
			// first pass rid is never zero because firstMapRegion was set above.
			if (rid == 0) {
				rid = getEmptyRegionNum();
				buf.writeInt(rid, Region.sizeOf());
			}
			if (buf != null) {
				numMapRegions++;
				cache.write(buf);
			}
			// Each map region stays locked until the next loop pass, or the write after the loop,
			// sends it to the cache.
			buf = (Buffer)cache.readAndLock(rid);
			buf.setType(IDIR_MAP);
			lastStartingMapIndex = startingMapIndex;
			
			// put all the values within this map region (unless we overrun the end)
			int offset = Region.sizeOf() + 4;
			while (offset < blocksize && startingMapIndex < numRegions) {
				buf.writeInt(map[startingMapIndex], offset);
				offset+=4;
				startingMapIndex++;
			}

			// this region is finished

			lastMapRegion = rid;
			
			// get the next map pointer
			rid = buf.readInt(Region.sizeOf());
		}
		// Writes the last map region filled, which the loop leaves locked.
		cache.write(buf);
		numMapRegions++;
	}

	//=========================================================================
	//  private static methods
	//=========================================================================
	private static void usage() {
		System.out.println("usage: IdirFile [filename] [-r<RecordID>] [-ft]\n"+
			"\twhere the -f flags (which turn things on) are:\n"+
			"\t\t-ft: run the regression test\n");
		// Exits with status 16 whenever the arguments cannot be used.
		System.exit(16);
	}

	//=========================================================================
	//  public static methods
	//=========================================================================
	public static void main(String[] args)
	throws IOException, NoSuchRecordException
	{
		boolean  freshFile      = false;
		int      idtest         = 0;
		int      replaceRecordID = -1;
		FreespaceFile fsf;
		FragmentFile f;
		IdirFile idirFile;
		String database = "test.db";
		System.out.println("\nArguments:");
		if (args.length == 0) {
			System.out.println("\tnone!");
			usage();
		}

		/*
		 * go through the arguments and do the parts we can:
		 */
		{
			int targ;
			int match;
			int flagpart;
			for (targ=0; targ < args.length; ++targ) {
				if (args[targ].charAt(0) == '-') {
					// A lone "-" yields a blank flag, which falls to the default case and prints
					// usage.
					char flag = args[targ].length() > 1 ? args[targ].charAt(1) : ' ';
					// a bare flag may take its value from the next argument
					if ((args[targ].length() == 2)
							&& (targ + 1 < args.length)
							&& (args[targ + 1].charAt(0) != '-')) {
						// With a separate value, targ moves to that value and flagpart 0 reads it
						// from its first character; for "-r 42" this parses "42", while for "-r42"
						// flagpart 2 skips the "-r".
						++targ;
						flagpart = 0;
						System.out.println("\t-" + flag + args[targ]);
					} else {
						flagpart = 2;
						System.out.println("\t" + args[targ]);
					}
					switch (flag) {
						case 'f': // run the test?
							for (match = flagpart; match < args[targ].length(); ++match)
								switch (args[targ].charAt(match)) {
									case 't':
										idtest = 1;
										break;
									default:
										System.out
												.println("unrecognized flag '"
														+ args[targ] + "'");
										usage();
										break;
								}
							break;
						case 'r': // look up a record
							replaceRecordID = Integer.parseInt(args[targ]
									.substring(flagpart));
							break;
						default:
							usage();
							break;
					}
				} else {
					System.out.println("\t" + args[targ]);
					database = args[targ];
				}
			}
		}
		System.out.println("");
		File dbfile = new File(database);
		try
		{
			if (dbfile.exists()) {
				fsf = new FreespaceFile(database);
			} else {
				freshFile = true;
				fsf = new FreespaceFile(database, "rw");
				fsf.Init(256, 0);
			}
		} catch (IOException ex) {
			System.out.println("Unable to open file " + database);
			System.out.println(ex);
			return;
		}
		try {
			f = new FragmentFile(fsf);
			idirFile = f.idir;
		} catch (IOException e) {
			System.out
					.println("Unable to open FragmentFile for database " + database);
			e.printStackTrace();
			return;
		}

		if (idtest != 0) {
			try {
				if (freshFile) {
					/*
					 * Building the database
					 */
					System.out.println("\nBuilding Database");
					System.out.println(fsf);
					System.out.println(idirFile);
					int recordID;
					// Each new ID is mapped to the region number equal to itself, so validation
					// can compare a lookup against its own ID.
					for (recordID=0; recordID < 10000; ++recordID) {
						int newRecordID = idirFile.getNewRecordID();
						if (newRecordID != recordID) {
							System.out.println("** Error! **");
							System.out.println("Expected to see recordID "+ recordID +
									" but got recordID "+ newRecordID +" instead");
							return;
						}
						idirFile.setRecordRegion(newRecordID,recordID);
					}
					idirFile.commit();
					fsf.close(0);
					System.out.println(fsf);
					System.out.println(idirFile);
					// Reopening from disk makes the validation pass read the map back through
					// loadMap instead of from memory.
					fsf = new FreespaceFile(database);
					idirFile = new IdirFile(fsf);
				}
				System.out.println("\nValidating database");
				System.out.println(fsf);
				System.out.println(idirFile);
				for (int recordID = 1; recordID < 10000; recordID++) {
					int rgnum = idirFile.getRecordRegion(recordID);
					if (rgnum != recordID) {
						System.out.println("** Error! **");
						System.out.println("RecordID "+ recordID +
								" should have pointed at region "+recordID+
								" but points at region "+rgnum+" instead");
						return;
					}
				}
				idirFile.commit();
				fsf.close(0);
				System.out.println(fsf);
				System.out.println(idirFile);
			} catch (IOException e) {
				System.out
						.println("Unable to read file " + database);
				System.out.println(e);
				return;
			}
			return;
		}

		if (replaceRecordID >= 0) {
			int regnum = idirFile.getRecordRegion(replaceRecordID);
			System.out.println("RecordID "+ replaceRecordID +
					" should be found in region "+ regnum);

			// After the lookup, the record's fragment is located in the buffer FragmentFile
			// returns for that ID and printed.
			Pointer recordPointer = FragmentFile.findFragmentInBuffer(replaceRecordID, f
					.getBuffer(replaceRecordID, false));
			System.out.println("record:\n" + recordPointer);
		}
	}	
} /* class IdirFile */
