package ORG.fenrotra.pears.util;

import ORG.fenrotra.Newton.db.DbOutOfSyncException;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

/**
 * This class takes PostingsListFragment instances and stitches them
 * together into one virtual buffer.
 */

public class MappedPostingsList {
  static final boolean MakeMain = true;
  static final boolean debug = false;

  // Fragment types:
  public static final int FRAGMENT           = 1;
  public static final int MAP                = 2;
  public static final int MAP_IN_POSTINGS_FILE = 3;
  public static final int FRAGMENT_WITH_FREEBYTES = 4;
  public static final int DATA_PLUS          = 5;
  public static final int DATA_ONLY          = 6;

  /**
   *  Statistic indicating number of fragments actually moved.
   */
  public int numMoves = 0;

  /**
   *  List instances are either editable or not.  They have to be
   *  made editable by a call to {@link #makeEditable}; fragments
   *  loaded afterwards are made editable as well.
   */
  boolean editable = false;

  /**
   *  A local copy of the debug facility
   */
  boolean fDebug = false;

  /**
   *  Setting newList to <code>true</code> indicates that we are
   *  adding a new list that has never been saved into the postings file.
   */
  boolean newList = true;

  /**
   *  A buffer that we use to create on-disk maps of postings lists
   *  that have a more-than-one-fragment list.
   */
  byte[] buffer;

  /**
   *  The {@link ORG.fenrotra.pears.util.FragmentFile FragmentFile}
   *  instance associated with the
   *  {@link ORG.fenrotra.pears.util.PostFile PostFile} in which this
   *  postings list is (or will be) stored.
   */
  FragmentFile ff;

  /**
   *  The number of the fragmented instance that is currently
   *  locked.  (A value of <code>-1</code> implies that no
   *  fragmented instance is locked.)
   */
  int currentFragmentNum;

  /**
   *  The record ID in the postings file where the
   *  map (the table that holds the smallest recordID, largest
   *  recordID, number of recordIDs, and where the fragment
   *  is for each fragment in the postings list) is.  A value of 0
   *  implies that the map has not been written to the postings file.
   */
  int mapID;

  /**
   *  The number of bytes in this list's map.
   */
  int mapLen;

  /**
   *  The number of fragments that can be in this postings list
   *  before the map has to be enlarged.  This starts at
   *  <code>10</code>.
   */
  int maxFragments = 10;

  /**
   *  The maximum size of a list or map that is returned directly by
   *  {@link #save save()} instead of being written out separately.
   */
  int maxReturnableFragmentSize = 400;

  /**
   *  Numbers 0 .. <i>n</i>-1 (where <i>n</i> is <code>postings</code>)
   *  identifying which entry will be returned when calling
   *  {@link #getNextEntry getNextEntry()}.
   */
  int nextEntryNum = 0;

  /**
   *  The actual number of fragments in this postings list.
   *  A value of <code>0</code> indicates that this instance is
   *  essentially "empty", but has been created and is ready for
   *  a few rounds of add calls.
   */
  int numFragments;
  
  /**
   *  The type of postings list that we started with.  Mapped Postings Lists
   *  are stored in the index file as {@link #FRAGMENT FRAGMENT} and also on disk
   *  as {@link #MAP MAP}s.
   */
  int originalListType;

  /**
   *  The number of postings (record IDs) in this MappedPostingsList.
   */
  int postings = 0;

  /**
   *  The <i>maximum</i> number of bytes that we can store in a fragment.
   */
  int maxlen;

  /**
   *  An IntHolder that Region uses to tell us how many
   *  bytes a vInt became.
   */
  IntHolder vIntLen = new IntHolder();

  /**
   *  The actual map of this PostingsList.  The fragments appear in
   *  sorted order in this array, and so this array should always be
   *  indexed from <code>0</code> to <code>numFragments-1</code>
   *  inclusive.
   */
  MapData[] mapData;

  /**
   *  A pointer for data that is entirely manufactured in this class
   */
  Pointer myPointer = new Pointer();

  /**
   *  A copy of the last PostingsEntry returned while iterating through
   *  the postings list.
   */
  PostingsEntry lastEntry;

  /**
   *  The pool of PostingsListFragments to be used by all of the MapData
   *  instances associated with this MappedPostingsList.
   */
  Pool fragments;

  /**
   *  The {@link ORG.fenrotra.pears.util.PostFile PostFile} to which this
   *  postings list is associated.  This is necessary so that the
   *  postings list can access the fragment file that is managed
   *  by that instance of PostFile.
   */
  PostFile post;

  /**
   *  Create a MappedPostingsList instance.  Maintain a pointer to
   *  the {@link ORG.fenrotra.pears.util.PostFile PostFile} instance be
   *  used for reading and writing data to a postings file.
   */
  public MappedPostingsList(PostFile post) {
    this.post = post;
    this.ff = post.ff; // get the Fragment File
    this.mapData = new MapData[this.maxFragments];
    for(int i=0; i<this.maxFragments; i++) {
      this.mapData[i] = new MapData();
    }
    // The map buffer holds 14 bytes per possible fragment. save writes four vInts per fragment
    // into it, and doubleIt keeps the same ratio.
    this.buffer = new byte[14 * this.maxFragments];
    this.numFragments = 0;
    // maxlen is the data room left in one block after the region header, the fragment header and
    // the one type byte.
    this.maxlen = post.blocksize -
      Region.sizeOf() -             // region header
      FragmentHeader.sizeOf() -     // fragment header: fragID, type, next
      1;                            // byte for Fragment type
    // Fragments come from a pool of 10 fragments of maxlen bytes. Each one retrieved is freed when
    // its MapData lets go of it.
    fragments = new Pool(new PostingsListFragment(maxlen), 10);
  }

  // debugging timers
  public long t1 = 0;
  public long t2 = 0;
  public long t3 = 0;
  public long t4 = 0;
  public long t5 = 0;
  public long t6 = 0;
  public long t7 = 0;

  /**
   *  Add a recordID and its data to the PostingList, splitting the
   *  fragment it belongs to when that fragment is full.
   */
  public boolean add(int recno, Pointer data) 
    throws DuplicateRecordIDException, IOException, NipDataTooBigException {
    boolean error = false;
    int fragmentNum = this.findFragment(recno);

    // This is -1 only when numFragments is 0. The list is rebuilt with this record as its only
    // entry.
    if (fragmentNum < 0) { // then there's no fragments here -- this is probably a virgin list
      this.reset(recno, data);
      return error;
    }

    // Only one fragment is current at a time. Switching writes the previous one back first, so its
    // edits reach the fragment file before another fragment is taken.
    if (fragmentNum != this.currentFragmentNum) {
      // close the old one up
      this.writeCurrentFragment();
      this.currentFragmentNum = fragmentNum;
    }

    MapData md = this.mapData[fragmentNum];
    if (md.fragment == null) { // then we have to get the data for this fragment
      md.fragment = (PostingsListFragment) this.fragments.retrieve();
      this.t1 -= System.currentTimeMillis();
      try {
	md.freeableFragmentData = this.readFragment(md, true);
      }
      catch(IndexOutOfBoundsException e) {
	e.printStackTrace();
	System.out.println("md="+md+", this="+this);
	System.out.println(this.mapData);
	throw e;
      }
      catch(IOException e) {
	e.printStackTrace();
	this.ff.cacheStatus();
	for(int i=0; i<this.numFragments; i++) {
	  System.out.println("fragment "+i+": "+this.mapData[i]);
	}
	throw e;
      }
      this.t1 += System.currentTimeMillis();
      md.fragment.reset(md.freeableFragmentData, md.numRecordIDs);
      if(this.editable) {
	md.fragment.makeEditable();
      }
    }

    try {
      error = md.fragment.add(recno, data);
    }
    catch(PostingsListFragmentFull e) {
      // We need to split this list before we add the current item,
      // and if the map is full we need to enlarge it first.
      if(this.numFragments == this.maxFragments) {
	this.doubleIt();
	md = this.mapData[fragmentNum]; // get new MapData
      }
      
      // Split the map with the current fragment
      PostingsListFragment oldFrag = md.fragment;
      // Since fragment 0 holds the largest IDs, a recno above this fragment's largest goes above
      // everything in it, and Split is told so.
      boolean unevenSplit = recno > md.largestRecordID;
      PostingsListFragment newFrag = md.fragment.Split(unevenSplit);
      // Entries from fragmentNum onward move up one slot. The split-off part, which holds the
      // higher IDs, takes fragmentNum, and the original fragment ends up at fragmentNum+1.
      for(int i=this.numFragments-1; i>=fragmentNum; i--) {
	this.mapData[i+1] = this.mapData[i];
      }
      this.numFragments++;

      md = this.mapData[fragmentNum] = new MapData();

      // Splitting fragment 0 for a recno above all others leaves an empty entry bounded by recno
      // itself, so the retried add lands in fragment 0.
      if(fragmentNum == 0 && unevenSplit) {
	md.smallestRecordID = md.largestRecordID = recno;
	md.numRecordIDs = 0;
      } else {
	md.largestRecordID = newFrag.getLargestRecordID();
	md.smallestRecordID = newFrag.getSmallestRecordID();
	// An empty split-off part reports a smallest of 0, which findFragment treats as bad, so recno
	// stands in as the lower bound.
	if(md.smallestRecordID == 0) {
	  md.smallestRecordID = recno;
	}
	md.numRecordIDs = newFrag.getCount();
      }

      md.fragID = -1;        // new fragment (not yet written to disk)
      md.fragment = newFrag; // save the new PostingsListFragment
      md.fragmentLength = 0; // the just-split-off list has no length yet

      MapData md2 = this.mapData[fragmentNum+1]; // size of the unsplit list

      // Calculate the attributes of the original fragment
      md2.largestRecordID = oldFrag.getLargestRecordID();
      try {
	md2.smallestRecordID = oldFrag.getSmallestRecordID();
      }
      catch(ArrayIndexOutOfBoundsException e2) {
	System.out.println("Blew up in newly split fragment "+(fragmentNum+1));
	System.out.println(this);
	throw e2;
      }
      md2.numRecordIDs = oldFrag.getCount();
      
      // Force the save of both fragments
      this.writeCurrentFragment();
      this.currentFragmentNum = fragmentNum + 1;
      this.writeCurrentFragment();

      // Try again to add the item
      error = add(recno, data);
      
      this.t4 += System.currentTimeMillis();
      return error;
    }

    // Bounds and counts change only when the fragment accepted the record.
    if(!error) {
      if(recno > md.largestRecordID) {
	md.largestRecordID = recno;
      }
      else if(recno < md.smallestRecordID) {
	md.smallestRecordID = recno;
      }
      md.numRecordIDs++;
      this.postings++;
    }
    return error;
  }

  /**
   *  Clean item front of a Fragment pointer.  These items may or may not be there:
   *  we assume they aren't and read them off otherwise.
   */  
  private Pointer AdjustFragmentPointer(Pointer frag) {
    // This undoes makeFreespaceFragment. It steps over an optional MAP_IN_POSTINGS_FILE byte, then
    // MAP, a vInt count and that many unused bytes. Any other leading value means there is no
    // padding, and the pointer is left as is. Each marker is skipped as exactly one byte, as
    // makeFreespaceFragment writes it.
    int type = Region.readVInt(frag.data, frag.offset, this.vIntLen);
    if(type == MAP_IN_POSTINGS_FILE) {
      frag.offset++;
      frag.length--;
      type = Region.readVInt(frag.data, frag.offset, this.vIntLen);
    }
    if(type == MAP) {
      frag.offset++;
      frag.length--;
      int freebytes = Region.readVInt(frag.data, frag.offset, this.vIntLen);
      int distance = this.vIntLen.intVal+freebytes;
      frag.offset += distance;
      frag.length -= distance;
    }
    return frag;
  }


  /**
   *  Cleans out the currently stored data in this MappedPostingsList.
   */
  private void cleanup() throws IOException {
    // This returns every loaded fragment, fragment-file buffer and data pointer; postings and
    // originalListType are left alone. mapID goes to 0, so the next map save writes a new record.
    for(int i=0; i<this.numFragments; i++) {
      MapData md = this.mapData[i];
      if(md.fragment != null) {
	md.fragment.free();
	md.fragment = null;
	}
      if(md.buffer != null) {
	this.ff.free(md.buffer);
	md.buffer = null;
      }
      if(md.freeableFragmentData != null) {
	md.freeableFragmentData.free();
	md.freeableFragmentData = null;
      }
    }
    this.numFragments = 0;
    this.currentFragmentNum = -1;
    this.mapID = 0;
  }

  /**
   *  Free up associated resources, closing everything down.  After a call to
   *  <code>close</code>, this instance cannot be used any more.
   */
  public void close() throws IOException {
    // fragments is null afterwards, so any later call that retrieves a fragment fails.
    this.cleanup();
    this.fragments.close();
    this.fragments = null;
  }

  /**
   *  Turn debugging on/off
   */
  public void debug(boolean state) {
    this.fDebug = state;
  }

  /**
   *  Delete the associated fragment(s) in the database.
   */
  public void delete() throws IOException {
    // Only lists stored as maps own fragments in the fragment file; a list held inline in the
    // index has nothing to remove. A fragID unknown to the fragment file means the two files
    // disagree, and is reported as DbOutOfSyncException.
    if(this.originalListType == MAP || this.originalListType == MAP_IN_POSTINGS_FILE) {
      for(int i=0; i<this.numFragments; i++) {
	int fragID;
	try {
	  fragID = this.mapData[i].fragID;
	  this.ff.removeFragment(fragID);
	} catch(NoSuchRecordException e) {
	  throw new DbOutOfSyncException(e.getMessage());
	}
	this.ff.freeFragmentID(fragID);
      }
    }
  }

  /**
   *  Delete an entry in the list.  Throws no exceptions if
   *  <code>recordID</code> is not located in the list.
   */
  public void delete(int recno) throws IOException {
    // A recno outside every fragment is routed to the nearest one, then ignored when that fragment
    // does not hold it.
    int fragmentNum = this.findFragment(recno);

    if (fragmentNum < 0) { // then the fragment isn't in this list
      return;
    }

    // close the old one up
    if (fragmentNum != this.currentFragmentNum) {
      this.writeCurrentFragment();
      this.currentFragmentNum = fragmentNum;
    }

    MapData md = this.mapData[fragmentNum];
    if (md.fragment == null) { // then we have to get the data for this fragment
      md.fragment = (PostingsListFragment) this.fragments.retrieve();
      md.freeableFragmentData = this.readFragment(md, true);
      md.fragment.reset(md.freeableFragmentData, md.numRecordIDs);
      if(this.editable) {
	md.fragment.makeEditable();
      }
    }

    // delete the entry from this fragment
    if(!md.fragment.delete(recno)) {
      System.out.println("Ignoring request to delete recordID "+
			 recno);
      return;
    }
    this.postings -= 1;

    // go through and shuffle the numbers along
    if(--md.numRecordIDs == 0) {
      md.smallestRecordID = 0;
      md.largestRecordID = 0;
      md.fragment.free();
      md.fragment = null;
      if(md.freeableFragmentData != null) {
	md.freeableFragmentData.free();
	md.freeableFragmentData = null;
      }
      if(md.fragID > 0) {
	this.ff.removeFragmentFromBuffer(md.fragID, md.buffer);
	this.ff.freeFragmentID(md.fragID);
	this.post.write(md.buffer);
	md.buffer = null;
      }
      this.numFragments--;
      for(int i=fragmentNum; i<this.numFragments; i++) {
	this.mapData[i] = this.mapData[i+1];
      }
      this.mapData[this.numFragments] = md;
    } else if (recno == md.largestRecordID) {
      md.largestRecordID = md.fragment.getLargestRecordID();
    } else if (recno == md.smallestRecordID) {
      md.smallestRecordID = md.fragment.getSmallestRecordID();
    }
  }

  /**
   *  Raise the maximum number of fragments that can be in this list by 20.
   *  This includes building more mapData structures and making a larger
   *  buffer to be used when loading and saving these lists.
   */
  private void doubleIt() {
    // This is called only when numFragments equals maxFragments, so copying numFragments entries
    // covers every old slot. The 20 added slots get fresh MapData, and the byte buffer grows with
    // them, keeping 14 bytes per map entry.
    MapData[] newMapData = new MapData[this.maxFragments+10+10];
    System.arraycopy(this.mapData, 0, newMapData, 0, this.numFragments);
    this.mapData = newMapData;
    for(int i=this.maxFragments; i<this.maxFragments+10+10; i++) {
      this.mapData[i] = new MapData();
    }
    this.maxFragments += 10 + 10;
    byte[] newBuffer = new byte[14 * this.maxFragments];
    System.arraycopy(this.buffer, 0, newBuffer, 0, this.buffer.length);
    this.buffer = newBuffer;
  }

  /**
   * Returns the fragment that could contain the given recordID.  If there are
   * no fragments, then it returns <code>-1</code> to signal the creation of a
   * first fragment.
   */
  private int findFragment(int recordID) {
    // Fragments are kept in descending recordID order: fragment 0 holds the largest IDs, and each
    // fragment's smallest must exceed the next one's largest (see validate). The first fragment
    // whose smallest is at or below recordID holds it, or lies just below the gap it falls into.
    // IDs below every fragment go to the last one, and an empty list yields -1.
    for(int i=0; i<this.numFragments; i++) {
      MapData md = this.mapData[i];

      // reset rejects a stored smallest of 0; here it is only reported and the search goes on.
      if(md.smallestRecordID == 0) {
	Thread.dumpStack();
	System.out.println("Shoot!  smallest=0\n"+this);
      }

      if(recordID >= md.smallestRecordID) {
	// This is a linear search through a set of fragments -- it will
	// return as soon as it detects that the record ID is between two
	// (or at least one) fragments.
	// If the recordID falls between two loaded fragments, the one
	// with more freespace is chosen.
	if(recordID > md.largestRecordID && i > 0) {
	  MapData md2 = this.mapData[i-1];
	  if(md.fragment != null && md2.fragment != null) {
	    // Which fragment has more freespace?
	    if(md2.fragment.getFree() > md.fragment.getFree())
	      return i-1;
	  }
	}
	return i;
      }
    }
    
    // Execution of this code implies that the recordID falls beyond
    // the last fragment.
    return this.numFragments-1;
  }

  /**
   *  Return the current <code>PostingsEntry</code> instance and increases
   *  the nextEntryNum instance attribute.
   *
   *  <p>The <code>lockIt</code> argument specifies whether or not
   *  the fragment containing the entry becomes the current (locked)
   *  fragment, which is written back when another fragment is locked.
   *  If <code>false</code> is supplied, then the fragment being read
   *  to access this entry is not "locked".
   */
  public PostingsEntry getNextEntry(boolean lockIt) throws IOException {
    // This returns null once every posting has been returned. nextEntryNum counts across the whole
    // list, not within one fragment.
    if (this.nextEntryNum+1 > this.postings) {
      return null;
    }

    boolean isChanged = false;
    int count = 0;
    MapData md = null;
    int i;
    // Walk the map summing counts until reaching the fragment that holds entry nextEntryNum. With
    // counts 5 and 7, entry 6 is the second entry of fragment 1. Unchanged fragments passed on the
    // way are released; changed ones stay loaded so their edits are kept.
    for(i=0; i<this.numFragments; i++) {
      md = this.mapData[i];
      if (count+md.numRecordIDs > this.nextEntryNum) {
	break;
      }
      count += md.numRecordIDs;
      if(md.fragment != null) {
	if(md.fragment.isChanged()) {
	  isChanged = true;
	} else { // this fragment isn't holding any useful data -- we can release it
	  md.fragment.free();
	  md.fragment = null;
	}
      }
    }

    // Locking makes the target fragment current and writes back the one locked before. With lockIt
    // false the current fragment is left as is.
    if(lockIt) {
      if(this.currentFragmentNum >= 0 && i != this.currentFragmentNum) {
	// write the old one back to disk
	this.writeCurrentFragment();
      }
      this.currentFragmentNum = i;
    }

    if (md.fragment == null) {
      md.fragment = (PostingsListFragment) this.fragments.retrieve();
      md.freeableFragmentData = this.readFragment(md, lockIt);
      md.fragment.reset(md.freeableFragmentData, md.numRecordIDs);
      if(this.editable) {
	md.fragment.makeEditable();
      }
    }

    // The first entry of a fragment rewinds that fragment's own cursor, so moving into it starts
    // at its beginning.
    if(this.nextEntryNum == count) {
      md.fragment.setNextEntryNum(0);
    }

    this.lastEntry = md.fragment.getNextEntry();
    this.nextEntryNum++;
    return this.lastEntry;
  }

  /**
   *  Position the "next" entry to start at the recordID indicated.
   */
  public PostingsEntry getNextEntry(int recordID, boolean lockIt) throws IOException {
    // Find the fragment the recordID is located in, then find the
    // actual recordID and the PostingsEntry of interest
    MapData md = null;
    this.nextEntryNum = 0;
    int i;
    // The first fragment whose smallest is at or below recordID is the one searched. The counts of
    // the fragments before it give the number of entries ahead of it.
    for(i=0; i<this.numFragments; i++) {
      md = this.mapData[i];
      if(recordID >= md.smallestRecordID) {
	break;
      }
      this.nextEntryNum += md.numRecordIDs;
    }
    // A recordID below every fragment's smallest returns null.
    if(i == this.numFragments) {
      return null;
    }
    if (md.fragment == null) {
      md.fragment = (PostingsListFragment) this.fragments.retrieve();
      md.freeableFragmentData = this.readFragment(md, lockIt);
      md.fragment.reset(md.freeableFragmentData, md.numRecordIDs);
      if(this.editable) {
	md.fragment.makeEditable();
      }
    }
    this.lastEntry = md.fragment.getNextEntry(recordID);
    // nextEntryNum ends one past the returned entry, so a following getNextEntry(boolean)
    // continues after it. If earlier fragments hold 12 entries and the match is entry 3 of its
    // fragment, this gives 16.
    this.nextEntryNum += this.lastEntry.entryNum + 1;
    return this.lastEntry;
  }

  /**
   *  Returns the number of postings (recordIDs) in this postings list.
   */
  public int getPostings() {
    return this.postings;
  }

  /**
   *  Return the number of set bits.
   */
  private static int getPostings(BitSet bits) {
    int postings = 0;
    // size() is the bit capacity, at least as large as the highest set bit, so every set bit is
    // counted.
    for(int i=0; i<bits.size(); i++) {
      if(bits.get(i)){
	postings++;
      }
    }
    return postings;
  }

  /**
   *  Return <code>true</code> if this list's data came right out of the index file.
   */
  public boolean isDataInIndex() {
    if(this.originalListType == MappedPostingsList.FRAGMENT ||
       this.originalListType == MappedPostingsList.FRAGMENT_WITH_FREEBYTES) {
      return true;
    }
    return false;
  }
  
  /**
   *  Make this list and every currently loaded fragment editable.
   */
  public void makeEditable() {
    this.editable = true;
    for(int i=0; i<this.numFragments; i++) {
      MapData md = this.mapData[i];
      if(md.fragment != null) {
	md.fragment.makeEditable();
      }
    }
  }

  /**
   * Turn a FragmentHeader'less Pointer into one that's ready for use by
   * FragmentFile.addFragment and company.  Downstream, the fragment header
   * will be filled in in the code that calls
   * {@link ORG.fenrotra.pears.util.FragmentFile#addFragment FragmentFile.addFragment()}.
   */
  private Pointer makeFreespaceFragment(Pointer ptr, int freebytes) {
    int extraOffset = 0;
    // Padding is laid in front of the data inside the same array, so it can never exceed
    // ptr.offset. Under 3 bytes nothing is added and the pointer is returned unchanged.
    if(freebytes > ptr.offset) {
      freebytes = ptr.offset;
    }
    if(freebytes < 3) {
      return ptr;
    }
    ptr.offset -= freebytes;
    ptr.length += freebytes;
    // A padding of 130 or 16387 bytes cannot be filled exactly by the MAP byte, the count and the
    // counted bytes, because the count's own length changes right at these totals. An extra
    // MAP_IN_POSTINGS_FILE byte, which AdjustFragmentPointer skips first, takes up the odd byte.
    // For 130 the result is that byte, MAP, a count of 127 and 127 unused bytes.
    if(freebytes == 130 || freebytes == 16387) {
      Region.writeVInt(MAP_IN_POSTINGS_FILE, ptr.data, ptr.offset); // 3
      extraOffset = 1;
      freebytes--;
    }
    // With 10 bytes of padding the layout is MAP, a count of 8, then 8 unused bytes.
    // AdjustFragmentPointer skips 1 byte for MAP, then the count's length plus 8.
    Region.writeVInt(MAP, ptr.data, ptr.offset+extraOffset); // 2
    freebytes -= 2;
    if(freebytes > 127) // can't fit another byte
      freebytes--;
    if(freebytes > 16386) // can't fit another byte 
      freebytes--;
    Region.writeVInt(freebytes, ptr.data, ptr.offset+extraOffset+1);
    return ptr;
  }

  /**
   *  Read a fragment from the fragment file.  The buffer holding the
   *  fragment is kept in <code>md.buffer</code>, locked if requested.
   */
  private Pointer readFragment(MapData md, boolean lockIt) throws IOException {
    this.t2 -= System.currentTimeMillis();
    try {
      // The buffer stays in md.buffer until it is written back or freed. An unknown fragID is
      // reported as DbOutOfSyncException.
      md.buffer = this.ff.getBuffer(md.fragID, lockIt);
    } catch(NoSuchRecordException e) {
      throw new DbOutOfSyncException(e.getMessage());
    }
    Pointer frag = FragmentFile.findFragmentInBuffer(md.fragID, md.buffer);
    this.t2 += System.currentTimeMillis();
    // fragmentLength keeps the length including the fragment header, since writeCurrentFragment
    // compares it with a header-inclusive size.
    md.fragmentLength = frag.length; // save for later cleanup
    frag.offset += FragmentHeader.sizeOf(); // move past the fragment header
    frag.length -=  FragmentHeader.sizeOf(); 
    return this.AdjustFragmentPointer(frag);
  }

  /**
   *  Reset the PostingsList to its default state to make it "empty".
   */
  public void reset() throws IOException {
    this.cleanup();
  }

  /**
   *  Reset this PostingsList to reference a PostingsListFragment created
   *  by the recordID and data provided.  Use
   *  {@link #reset(Pointer, int) reset(Pointer, int)}
   *  to reset this to the state it was in when a complete list was
   *  saved to an array of bytes.
   */
  public void reset(int recordID, Pointer data) 
    throws IOException, NipDataTooBigException {
    // mapData[0] is taken before cleanup, which clears its contents but keeps the array slot.
    MapData md = this.mapData[0];
    // A fresh list counts as FRAGMENT, so a later save that turns it into a map raises
    // post.numLists.
    originalListType = FRAGMENT;
    this.cleanup();
    md.fragment = (PostingsListFragment) this.fragments.retrieve();
    md.fragment.reset(recordID, data);
    md.smallestRecordID = md.largestRecordID = recordID;
    md.numRecordIDs = 1;
    // A fragID of 0 means the fragment has no copy in the fragment file.
    md.fragID = 0;
    md.fragmentLength = 0;
    this.numFragments = 1;
    this.postings = 1;
    this.newList = true;
    this.nextEntryNum = 0;
  }

  /**
   *  Reset this instance to be the PostingsList saved in
   *  <code>data</code>.  Assumes that <code>data</code> is
   *  the sequential result of a proper call to
   *  {@link #save save()}, and that the number of postings
   *  is supplied in the call.
   */
  public void reset(Pointer data, int postings) 
    throws ORG.fenrotra.Newton.db.DbOutOfSyncException, IOException {
    MapData md;
    int offset = 0;
    
    this.cleanup();

    this.postings = postings;
    this.newList = false;
    // The first vInt is the stored type. DATA_PLUS and DATA_ONLY carry a length-prefixed block of
    // data after it, which is skipped.
    this.originalListType = Region.readVInt(data.data, data.offset, this.vIntLen);
    offset += this.vIntLen.intVal;
    this.nextEntryNum = 0;

    int len;
    switch(this.originalListType) {
    case DATA_PLUS:
      len = Region.readVInt(data.data, data.offset+offset, this.vIntLen);
      offset += this.vIntLen.intVal+len; // jump over the data
      // After DATA_PLUS, the real list type follows the skipped data.
      data.offset += offset;
      data.length -= offset;
      this.originalListType = Region.readVInt(data.data, data.offset, this.vIntLen);
      offset = this.vIntLen.intVal;
      break;
    case DATA_ONLY:
      len = Region.readVInt(data.data, data.offset+offset, this.vIntLen);
      offset += this.vIntLen.intVal+len; // jump over the data
      break;
    }
    
    switch(this.originalListType) {
    // Strip the type byte and the padding written by save, then fall through and load what remains
    // as a plain FRAGMENT.
    case FRAGMENT_WITH_FREEBYTES:
      // Discard the type byte
      data.offset++;
      data.length--;
      AdjustFragmentPointer(data);
    case FRAGMENT:
      md = this.mapData[0];
      md.fragment = (PostingsListFragment) this.fragments.retrieve();
      md.fragment.reset(data, this.postings);
      md.largestRecordID = md.fragment.getLargestRecordID();
      md.smallestRecordID = md.fragment.getSmallestRecordID();
      md.numRecordIDs = this.postings;
      md.fragID = 0;
      md.fragmentLength = 0;
      this.numFragments = 1;
      break;
    case MAP:
      this.numFragments = 0;
      // Map entries run to the end of data, four vInts each, in the order save writes them:
      // largest, smallest, count, fragID.
      while(offset < data.length) {
	if(this.numFragments == this.maxFragments) {
	  this.doubleIt();
	}
	md = this.mapData[this.numFragments];
	md.largestRecordID = Region.readVInt(data.data, data.offset+offset, this.vIntLen);
	offset += this.vIntLen.intVal;
	
	md.smallestRecordID = Region.readVInt(data.data, data.offset+offset, this.vIntLen);

	// A smallest of 0 cannot be a real bound and would break findFragment, so the load stops.
	if(md.smallestRecordID == 0) {
	  System.out.println("Bad data in MappedPostingsList.reset!\ndata="+data);
	  throw new RuntimeException("Bad data in MappedPostingsList.reset!");
	}

	offset += this.vIntLen.intVal;
	
	md.numRecordIDs = Region.readVInt(data.data, data.offset+offset, this.vIntLen);
	offset += this.vIntLen.intVal;
	
	md.fragID = Region.readVInt(data.data, data.offset+offset, this.vIntLen);
	offset += this.vIntLen.intVal;

	this.numFragments++;
      }
      break;
    case MAP_IN_POSTINGS_FILE:
      this.mapID = Region.readVInt(data.data, data.offset + offset, this.vIntLen);
      try {
	this.myPointer.reset(this.post.ReadByteRecord(this.mapID));
      } catch(NoSuchRecordException e) {
	throw new DbOutOfSyncException(e.getMessage());
      }
      // The nested reset runs cleanup, which clears mapID. Restoring it lets the next save replace
      // the same postings record instead of writing a new one.
      int saveMapID = this.mapID;
      this.reset(this.myPointer, this.postings);
      this.mapID = saveMapID;
      break;
    }
  }

  /**
   * Save this list and return a pointer to the data.  This pointer may be the actual
   * data (in the one-fragment case) or it may be a pointer to the data in the outside
   * world.
   */
  public Pointer save() throws IOException {
    // Writing the current fragment first makes every map entry agree with its fragment-file copy
    // before anything is serialized.
    int cfn = this.currentFragmentNum;
    try {
      this.writeCurrentFragment();
    } catch(java.io.IOException e) {
      this.ff.cacheStatus();
      MapData md2 = this.mapData[cfn];
      System.out.println("md="+md2+", this="+this);
      System.out.println(this.mapData);
      throw e;
    }

    // A single fragment still in memory, which writeCurrentFragment keeps when it is small, is
    // returned inline rather than as a map.
    if(this.numFragments == 1 && this.mapData[0].fragment != null) {
      MapData md = this.mapData[0];
      int size = md.fragment.getLength();
      int newFreebytes;
      // Padding rounds up to the next multiple of 4 with at least 1 byte: size 10 gets 2 and size
      // 12 gets 4. A single record gets none.
      if(md.numRecordIDs > 1) { // 4 byte alignment, one minimum
	newFreebytes = ((size/4)*4 + 4) - size;
      } else {
	newFreebytes = 0;
      }
      Pointer p = md.fragment.getData();
      // FRAGMENT marks the start of the data. Padding and a FRAGMENT_WITH_FREEBYTES byte are then
      // laid in front of it, and the FRAGMENT_WITH_FREEBYTES case of reset(Pointer, int) takes
      // them off again.
      Region.writeVInt(FRAGMENT, p.data, p.offset);
      makeFreespaceFragment(p, newFreebytes);
      p.offset--;
      p.length++;
      Region.writeVInt(FRAGMENT_WITH_FREEBYTES, p.data, p.offset);
      md.fragment.free();
      md.fragment = null;
      // post.numLists counts lists stored as maps. It drops here when a map becomes inline, and
      // rises below when an inline list becomes a map. The lock is on post, which may be shared.
      if(this.originalListType == MAP || this.originalListType == MAP_IN_POSTINGS_FILE) {
	synchronized(this.post) {
	  this.post.numLists--;
	}
      }
      this.originalListType = FRAGMENT_WITH_FREEBYTES;
      return p;
    }

    /*
     * If we got this far, then we need to
     * (*) Create the map of all the fragments
     * (*) Serialize the map to the buffer
     * (*) If the map is too big, write it to the postings file and return a
     *     pointer to a reference to it
     * (*) Else return a pointer to the serialized form (in buffer)
     */

    int offset = Region.writeVInt(MAP, this.buffer);

    int tpostings = 0;
    for(int i=0; i<this.numFragments; i++) {
      MapData md = this.mapData[i];
      offset += Region.writeVInt(md.largestRecordID, this.buffer, offset);
      offset += Region.writeVInt(md.smallestRecordID, this.buffer, offset);
      offset += Region.writeVInt(md.numRecordIDs, this.buffer, offset);
      tpostings += md.numRecordIDs;
      offset += Region.writeVInt(md.fragID, this.buffer, offset);
    }
    
    // The per-fragment counts must add up to postings; on a mismatch the map is not saved.
    if(tpostings != this.postings) {
      throw new RuntimeException("Shoot!!! postings="+this.postings+", tpostings="+tpostings+"\n"+this);
    }

    this.myPointer.reset(this.buffer, 0, offset);
    // A map longer than maxReturnableFragmentSize is stored as its own postings-file record. That
    // record is replaced in place once it has a mapID, and the caller gets only
    // MAP_IN_POSTINGS_FILE followed by the mapID.
    if(offset > this.maxReturnableFragmentSize) { // then we write it out to disk someplace
      if(this.mapID != 0) {
	try {
	  this.post.ReplaceRecord(this.myPointer, this.mapID, (short) MAP_IN_POSTINGS_FILE);
	} catch(NoSuchRecordException e) {
	  e.printStackTrace();
	  throw new RuntimeException();
	}
      } else {
	this.mapID = this.post.WriteRecord(this.myPointer, (short) MAP_IN_POSTINGS_FILE);
      }
      offset = Region.writeVInt(MAP_IN_POSTINGS_FILE, this.buffer, 0);
      offset += Region.writeVInt(this.mapID, this.buffer, offset);
      this.myPointer.reset(this.buffer, 0, offset);
    }
    if(this.originalListType == FRAGMENT || this.originalListType == FRAGMENT_WITH_FREEBYTES) {
      synchronized(this.post) {
	this.post.numLists++;
      }
    }
    this.originalListType = MAP;
    // The returned pointer refers to this instance's buffer, so its contents change with the next
    // save.
    return this.myPointer;
  }

  /**
   * Position the list at entry entryNum. Fragments wholly before it are rewound, and the one
   * holding it is loaded if needed and set to the offset within it. With counts 5 and 7, entryNum
   * 8 sets fragment 1 to its entry 3.
   */
  public void setNextEntryNum(int entryNum) throws IOException {
    int numEntries = 0;
    this.nextEntryNum = entryNum;
    for(int i=0; i<this.numFragments; i++) {
      MapData md = this.mapData[i];
      if(numEntries+md.numRecordIDs <= entryNum) {
	if(md.fragment != null) {
	  md.fragment.setNextEntryNum(0);
	}
	numEntries += md.numRecordIDs;
      } else {
	if(md.fragment == null) {
	  md.fragment = (PostingsListFragment) this.fragments.retrieve();
	  md.freeableFragmentData = this.readFragment(md, false);
	  md.fragment.reset(md.freeableFragmentData, md.numRecordIDs);
	}
	md.fragment.setNextEntryNum(entryNum-numEntries);
	break;
      }
    }
  }

  /**
   *  Define the maximum size of a list or map that is returned directly
   *  by a save instead of being written out separately.
   */
  public void setMaxReturnableFragmentSize(int size) {
    maxReturnableFragmentSize = size;
  }

  /**
   * Return this list as a human-readable string
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("MappedPostingsList with postings of ").append(this.postings);
    sb.append(" spread across ").append(this.numFragments).append(" fragments");
    sb.append(" in the ");
    if(this.originalListType == MappedPostingsList.FRAGMENT ||
       this.originalListType == MappedPostingsList.FRAGMENT_WITH_FREEBYTES) {
      sb.append("index file\n");
    } else {
      sb.append("postings file\n");
    }
    for(int i=0; i<this.numFragments; i++) {
      sb.append('\t').append(i).append(' ').append(this.mapData[i]).append('\n');
    }
    sb.append('\t').append("nextEntryNum=").append(nextEntryNum);
    return sb.toString();
  }

  /**
   *  Print out usage instructions for the regression test.
   */
  private static void usage() {
    System.out.println("usage: MappedPostingsList [filename] [-n<numberOfTerms>] [-ft]\n"+
		       "\twhere the" +" -f flags (which turn things on) are:\n"+
		       "\t\t-ft: run the regression test\n");
    System.exit(1<<4);
  }

  /**
   *  Validate this instance's internal (class-private) data
   */
  public void validate() throws InvalidDatabaseObjectException {
    try { validate(null, null); }catch(IOException e){}
  }

  /**
   *  Validate this instance's internal (class-private) data
   */
  public void validate(BitSet bits, PostFile post) throws InvalidDatabaseObjectException, IOException {
    boolean fragmentsTest = false;
    PostingsListFragment frag = null;

    // Bit 2 of bits turns on reading each fragment and comparing it with its map entry; without it
    // only the map is checked.
    if(bits != null && bits.get(2)) {
      fragmentsTest = true;
    }
    int numrecs = 0;
    for(int i=0; i<this.numFragments; i++) {
      MapData md = this.mapData[i];
      boolean wasLoaded = md.fragment != null;
      if(md.fragment == null) {
	md.fragment = (PostingsListFragment) this.fragments.retrieve();
      }
      frag = md.fragment;
      numrecs += md.numRecordIDs;
      // Each entry's range must be able to hold its count. One record means equal bounds, and more
      // means largest above smallest. A range of 10..19 holds at most 10 records.
      if(md.numRecordIDs == 1) {
	if(md.largestRecordID != md.smallestRecordID) {
	  throw new InvalidDatabaseObjectException("Map bad at fragment "+i+"\n"+this.toString());
	}
      } else if(md.largestRecordID <= md.smallestRecordID) {
	throw new InvalidDatabaseObjectException("Map of fragment "+i+" bad\n"+this.toString());
      }
      if((md.largestRecordID-md.smallestRecordID+1) < md.numRecordIDs) {
	throw new InvalidDatabaseObjectException("numRecordIDs and recordID range inconsistent for fragment "+i+"\n" +
						 toString());
      }
      // Fragments must be descending and must not overlap: each smallest lies above the next
      // fragment's largest.
      if(i<this.numFragments-1) {
	if(md.smallestRecordID <= this.mapData[i+1].largestRecordID) {
	  throw new InvalidDatabaseObjectException("Map bad at fragment "+i+"\n"+this.toString());
	}
      }
      if(fragmentsTest) {
	try {
	  // A fragID of 0 has no fragment-file copy, so there is nothing to read.
	  if(md.fragID != 0 && !wasLoaded) {
	    md.freeableFragmentData = this.readFragment(md, false);
	    frag.reset(md.freeableFragmentData, md.numRecordIDs);
	  }
	  if(frag.getLargestRecordID() != md.largestRecordID) {
	    throw new InvalidDatabaseObjectException("LargestRecordID's disagree for fragment "+i+"\n" +
						     this.toString() + "\n" + frag);
	  }
	  if(frag.getSmallestRecordID() != md.smallestRecordID) {
	    throw new InvalidDatabaseObjectException("SmallestRecordID's disagree for fragment "+i+"\n" +
						     this.toString() + "\n" + frag);
	  }
	  frag.validate();
	} catch(InvalidDatabaseObjectException e) {
	  System.out.println("Caught a problem validating fragment "+i+"\n"+this.toString());
	  throw e;
	} catch(ArrayIndexOutOfBoundsException e) {
	  System.out.println("Caught a problem validating fragment "+i+"\n"+this.toString());
	  throw e;
	}
	if(md.fragID != 0 && !wasLoaded) {
	  this.ff.free(md.buffer);
	  md.buffer = null;
	}
      }
      if(md.fragment != null && !wasLoaded) {
	md.fragment.free();
	md.fragment = null;
      }
    }
  }

  /**
   *  Verify that the database is decently in-synch
   */
  private static void verify(String dbname, Hashtable terms) throws IOException {
    System.out.println("\nVerifying database");
    BTreeDictionary btd = null;
    btd = new BTreeDictionary(dbname);
    btd.setSerializeData(false);
    btd.get(""); // opens the files, which sets btd.fs
    MappedPostingsList list = new MappedPostingsList(btd.fs.post);
    for(Enumeration enumer = terms.keys(); enumer.hasMoreElements(); ) {
      String termStr = (String) enumer.nextElement();
      BitSet bits = (BitSet) terms.get(termStr);
      Term term = btd.getTerm(termStr, 1);
      if(!term.isFound()) {
	System.out.println("Found: "+term+" when we were looking for "+termStr+"/1");
	term.free();
	continue;
      }
      Pointer data = term.getData();
      int numPostings = getPostings(bits);
      int postings = term.getPostings();
      if(postings != numPostings) {
	System.out.println("\n** Error **");
	System.out.print("Looking at term "+term);
	System.out.println("Expected to see postings "+numPostings+" but saw "+postings+" instead");
	term.free();
	btd.close();
	return;
      }
      try {
	list.reset(data, postings);
      } catch(DbOutOfSyncException e) {
	System.out.println("\n** Error **");
	System.out.print("Looking at term "+term);
	System.out.println("Unable to load postings list: data=");
	System.out.println(data);
	e.printStackTrace();
	term.free();
	btd.close();
	return;
      } catch(IOException e) {
	System.out.println("\n** Error **");
	System.out.print("Looking at term "+term);
	System.out.println("Unable to load postings list: data=");
	System.out.println(data);
	e.printStackTrace();
	term.free();
	btd.close();
	return;
      }
      try {
	// The list returns its largest recordIDs first, so the expected IDs are walked downward from
	// the top of the BitSet.
	for(int j=bits.size(); j != 0 ;j--) {
	  if(bits.get(j)) {
	    PostingsEntry entry = list.getNextEntry(false); // don't lock the fragment
	    if(entry.getRecordID() != j) {
	      System.out.println("\n** Error **");
	      System.out.print("Looking at term "+term);
	      System.out.println("Expected to see recordID "+j+" but saw "+entry.getRecordID()+" instead");
	      return;
	    }
	  }
	}
      } catch(IOException e) {
	System.out.println("\n** Error **");
	System.out.print("Looking at term "+term);
	System.out.println("Unable to get nextRecordID from list");
	e.printStackTrace();
	return;
      }
      term.free();
      list.cleanup();
    }
    try {
      btd.close();
    } catch(IOException e) {
      System.out.println("Error closing files");
      System.out.println(e);
      return;
    }
    System.out.println("Database verified");
    return;
  }

  /**
   *  Write this fragment to the current location on disk
   */
  private void writeCurrentFragment() throws IOException {
    // A single small fragment stays with the caller (it is returned by save);
    // otherwise the fragment is written to the fragment file, in its old place
    // if it still fits there, or in a new place if not.

    if(this.currentFragmentNum < 0) {
      return;
    }

    MapData md = this.mapData[this.currentFragmentNum];

    if(md.fragment == null) {
      return;
    }

    int size = md.fragment.getLength();
    int newFreebytes;
    // A lone fragment that would still fit inline, with its padding and type byte, stays in memory
    // for save to return. Any old fragment-file copy is removed, since save will not refer to it.
    if(this.numFragments == 1) {
      if(md.numRecordIDs > 1) { // 4 byte alignment, one minimum
	newFreebytes = ((size/4)*4 + 4) - size;
      } else {
	newFreebytes = 0;
      }
      if(size+newFreebytes+1 < this.maxReturnableFragmentSize) { // then this is still a real small one
	if(md.fragID > 0) {
	  this.ff.removeFragmentFromBuffer(md.fragID, md.buffer);
	  this.ff.freeFragmentID(md.fragID);
	  this.post.write(md.buffer); // write buffer back to disk
	  md.buffer = null;
	  md.fragID = 0;
	}
	this.currentFragmentNum = -1;
	return;
      }
      // Otherwise a lone fragment gets padding equal to its own size, capped by the room left and
      // never negative, so it can grow in place. With maxlen 100, size 30 gets 30 and size 80 gets
      // 20.
      newFreebytes = Math.max(Math.min(size, this.maxlen - size), 0);
    } else {
      // In a multi-fragment list the padding fills the fragment up to maxlen.
      newFreebytes = this.maxlen - size;
    }
    // Find the next region (if there is one)
    int nextRegion;
    // The header's next pointer links to the region of the following fragment; the last fragment
    // links to 0.
    if(this.currentFragmentNum < this.numFragments-1) { 
      nextRegion = this.ff.findFragmentRegion(this.mapData[this.currentFragmentNum+1].fragID);
    } else {
      nextRegion = 0;
    }
    // The fragment stops being current from here on, whichever path writes it.
    this.currentFragmentNum = -1;
    size += FragmentHeader.sizeOf(); // fragment header: fragID, type, and next pointer

    if(md.fragID > 0) {
      // it has been written before -- can we fit it in this space again?
      if(md.fragmentLength + md.buffer.getFreebytes() == this.maxlen) {
	md.fragmentLength = this.maxlen;
      }
      // size now includes the header, like fragmentLength, so the two compare directly. A fit
      // keeps fragID and rewrites in place, with the leftover room as padding.
      if(size <= md.fragmentLength) {
	// it fits -- do the cheap stuff -- replace the fragment in the buffer
	newFreebytes = md.fragmentLength - size;
	Pointer ptr = this.makeFreespaceFragment(md.fragment.getData(), newFreebytes);
	Pointer ptr2 = this.ff.replaceFragmentInBuffer(md.fragID, ptr, md.buffer);
	ptr2.free();
	this.post.write(md.buffer); // write buffer back to disk
	md.buffer = null;

	md.largestRecordID = md.fragment.getLargestRecordID();
	md.smallestRecordID = md.fragment.getSmallestRecordID();
	md.numRecordIDs = md.fragment.getCount();

	md.fragment.free();
	md.fragment = null;
	if(md.freeableFragmentData != null) {
	  md.freeableFragmentData.free();
	  md.freeableFragmentData = null;
	}
	return;
      } else {               // size > md.fragmentLength (the length of the current fragment)
	// it doesn't fit -- we have to move it out and to a buffer
	// if it still doesn't fit we have to write it back to disk and
	// get a new blank buffer to work with
	this.ff.removeFragmentFromBuffer(md.fragID, md.buffer);
	// A fragment that no longer fits its old slot may still fit in the free space of the same
	// buffer once its old copy is removed.
	if(md.buffer.getFreebytes() >= size) {
	  // it fits anyway!
	  Pointer frag = this.ff.addFragmentToBuffer(md.fragID, md.fragment.getData(), md.buffer, false);
	  FragmentHeader.setFragID(md.fragID, frag); // goes 3rd
	  FragmentHeader.setNext(nextRegion, frag);    // goes 2nd
	  FragmentHeader.setType(MAP, frag);  // goes 1st
	  this.post.write(md.buffer); // write buffer back to disk
	  md.buffer = null;
	  frag.free();
	  md.fragment.free();
	  md.fragment = null;
	  if(md.freeableFragmentData != null) {
	    md.freeableFragmentData.free();
	    md.freeableFragmentData = null;
	  }
	  return;
	}
	// Otherwise the old ID is given up and fragID is set to 0, so the fragment is added anew below
	// and counted in numMoves.
	this.ff.freeFragmentID(md.fragID);
	md.fragID = 0;
	this.post.write(md.buffer); // write buffer back to disk
	md.buffer = null;
	this.numMoves++;
      }
    }
      
    // New and moved fragments are added through addFragment, which assigns the fragID recorded in
    // the map.
    Pointer ptr = this.makeFreespaceFragment(md.fragment.getData(), newFreebytes);
    Pointer frag = this.ff.addFragment(ptr, false);
    md.fragID = FragmentHeader.getFragID(frag);
    FragmentHeader.setNext(nextRegion, frag);    // goes 2nd
    FragmentHeader.setType(MAP, frag);  // goes 1st
    this.post.write(frag.buffer); // write buffer back to disk
    frag.free();
    md.fragment.free();
    md.fragment = null;
    if(md.freeableFragmentData != null) {
      md.freeableFragmentData.free();
      md.freeableFragmentData = null;
    }
    return;
  }

  /**
   *  <p>Test the PostingsList class by creating a database consisting of
   *  terms that increase in frequency, changing a lot of them,
   *  and then verifying the database afterwards.
   *
   *  <p>The non-option argument is the name of the database to work with.
   */
  public static void main(String[] args) throws IOException, NipDataTooBigException {
    boolean regressionTest = false;
    String dbname;
    Hashtable terms = new Hashtable();
    int numTerms = 6;
    int numTests = 100;
    dbname = "test";

    System.out.println("\nArguments:");

    if (args.length == 0) {
      System.out.println("\tnone!");
      usage();
    }

    int argOffset;
    for (int i=0; i < args.length; i++) {
      argOffset = 0;
      if (args[i].charAt(0) == '-') {
        char argType = args[i].length() > 1 ? args[i].charAt(1) : ' ';
        // An option takes its value either in the same argument ("-n6") or in the next one ("-n
        // 6").
        if (args[i].length() == 2 && i+1 < args.length && args[i+1].charAt(0) != '-') { // "-D name"
          i++; // advance to the "name"
          argOffset = 0;
          System.out.println("\t-"+argType+args[i]);
        } else { // "-Dname"
          argOffset = 2;
          System.out.println("\t"+args[i]);
        }
        switch(argType) {
	case 'f': // flag -- the rest of the command line parameter is something like "-ft"
	  for (int j=argOffset; j < args[i].length(); j++) {
	    switch(args[i].charAt(j)) {
	    case 't':
	      regressionTest = true;
	      break;
	    default:
	      System.out.println("unrecognized flag '"+args[i]+"'");
	      usage();
	    }
	  }
	  break;
	case 'n':
	  numTerms = Integer.parseInt(args[i].substring(argOffset));
	  break;
        default:
          usage();
        }
      } else {
        System.out.println("\t"+args[i]);
        dbname = args[i];
      }
    }
    
    System.out.println("");

    if(regressionTest) {
      for(int testNum=1; testNum<=numTests; testNum++) {
	// Seeding with testNum-1 makes each test's sequence of changes repeatable.
	Random r = new Random(testNum-1); // same seed each time
	System.out.println("\nTest #"+testNum+" of "+numTests);

	// Create numTerms terms with 1, 10, 100, ... postings of increasing recordID's
	System.out.println("Building database with "+numTerms+" terms");

	// Delete the database
	File f = new File(dbname+".pdb");
	if(f.exists()) {
	  f.delete();
	}
	BTreeDictionary btd = new BTreeDictionary(dbname, 4096);
	btd.setSerializeData(false);
	btd.get(""); // opens the files, which sets btd.fs
	MappedPostingsList list = new MappedPostingsList(btd.fs.post);
	// A limit of 20 bytes forces even small maps out into the postings file, so that path is
	// exercised.
	list.setMaxReturnableFragmentSize(20);
	// Term i gets 10^(i-1) postings with recordIDs 1 up to that number: 1, 10, 100 and so on.
	for(int i=1, numPostings=1; i<=numTerms; i++) {
	  BitSet bits = new BitSet(numPostings);
	  list.reset();
	  try {
	    for(int j=1; j<=numPostings; j++) {
	      list.add(j, null);
	      bits.set(j);
	    }
	  } catch(IOException e) {
	    System.out.println("Error in postings list");
	    System.out.println(e);
	    break;
	  } catch(DuplicateRecordIDException e) {
	    System.out.println("Error in postings list");
	    System.out.println(e);
	    break;
	  }
	  try {
	    btd.put(Integer.toString(i), 1, list.getPostings(), list.save());
	    terms.put(Integer.toString(i), bits);
	  } catch(IOException e) {
	    System.out.println("\n** Error **");
	    System.out.println("Unable to add term "+i+"/1 to Indx file!");
	    e.printStackTrace();
	    break;
	  }
	  numPostings *= 10;
	}
	try {
	  btd.commit();
	  btd.close();
	} catch(IOException e) {
	  System.out.println("Error closing database");
	  System.out.println(e);
	}

	// Modify the database
	byte[] deadbeef = new byte[] { 0x0d, 0x0e, 0x0a, 0x0d, 0xb, 0xe, 0xe, 0xf };
	Pointer ptr = new Pointer();
	System.out.println("\nModifying the database");
	btd = new BTreeDictionary(dbname, 4096);
	btd.setSerializeData(false);
	btd.get(""); // opens the files, which sets btd.fs
	list = new MappedPostingsList(btd.fs.post);
	list.setMaxReturnableFragmentSize(20);
	int numChanges = 1000;
	System.out.println("Making "+numChanges+" changes to the database");
	for(int i=0; i<numChanges; i++) {
	  if(i%100 == 0) { System.out.print("\r"+i); }
	  int termNum = Math.abs(r.nextInt() % numTerms) + 1; // 1 .. numTerms
	  String termStr = Integer.toString(termNum);
	  BitSet bits = (BitSet) terms.get(termStr);
	  Term term = btd.getTerm(termStr, 1);
	  Pointer tptr = term.getData();
	  byte[] bytes = tptr.getByteData();
	  tptr.free();
	  ptr.reset(bytes);

	  boolean add = r.nextInt() % 2 == 0;
	  add = false; // only deletions are exercised
	  // A term with one posting is skipped, since deleting it would empty the list.
	  if(!add && term.getPostings() == 1) {
	    term.free();
	    continue;
	  }
	  list.reset(ptr, term.getPostings());
	  int maxPostings = (int) Math.pow(10, termNum-1);
	  int recordID = Math.abs(r.nextInt() % (maxPostings)) + 1; // an int between 1 and maxPostings
	  try {
	    if(add) {
	      if(bits.get(recordID)) {
		term.free();
		continue;
	      }
	      bits.set(recordID);
	      list.add(recordID, null);
	    } else { // only delete if it's there to delete
	      if(!bits.get(recordID)) {
		term.free();
		continue;
	      } 
	      bits.clear(recordID);
	      list.delete(recordID);
	    }
	  } catch(IOException e) {
	    System.out.println("Error in postings list");
	    System.out.println(e);
	    break;
	  } catch(DuplicateRecordIDException e) {
	    System.out.println("Error in postings list");
	    System.out.println(e);
	    break;
	  }
	  try {
	    btd.put(termStr, 1, list.getPostings(), list.save());
	  } catch(java.lang.RuntimeException e) {
	    System.out.println("Blew up saving this: "+list);
	    System.out.println("We were changing term "+termStr);
	    System.out.println("We were "+(add ? "adding" : "deleting")+" recordID "+recordID);
	    throw e;
	  }
	  terms.put(termStr, bits);
	  term.free();
	  list.reset();
	  btd.put(Integer.toString(r.nextInt()+100), deadbeef);
	  btd.commit();
	}
	try {
	  btd.commit();
	  btd.close();
	} catch(IOException e) {
	  System.out.println("Error closing database");
	  System.out.println(e);
	}
	verify(dbname, terms);
      }
    } else {
      System.out.println("MappedPostingsList only does a regression test");
    }
  }
}
