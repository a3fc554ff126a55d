package ORG.fenrotra.pears.util;

import java.io.UnsupportedEncodingException;

/**
 * A class to hold an index term. it can be used both to send a value to the
 * IndxFile or receive a value from it.
 */

public class Term implements PoolableObject
{
   static final boolean debug = false;

   boolean fTermFound;
   byte[] utf8Term;
   Pointer data;
   IndexNode node = null;
   IndxFile indx;
   int bufferHashCode;
   int indexID;
   int postings;
   Pool pool;
   PoolOwner owner = null;
   String borrower = null;
   String term;
   boolean fExactMatch;
   int regionNum;
   int termNum;

   public Term()
   {
      data = null;
      pool = null;
   }

   public Object clone()
   {
      try
      {
	 // Shallow copy: a clone shares utf8Term and the data Pointer, so freeing either one frees the
	 // shared data. Returns null if cloning is refused.
	 return super.clone();
      }
      catch (CloneNotSupportedException e)
      {
	 System.out.println(e);
	 return null;
      }
   }

   /*
    * Compare this term to another term.
    * @param utf8Termb A byte array with the UTF8 representation of the term.
    * @param indexb The indexID.
    */
   public int compareTo(byte[] utf8Termb, int indexb)
   {
      // Terms order by indexID first, then by their UTF-8 bytes.
      int val = indexID - indexb;
      if (val == 0)
	 return IndexNode.UTF8Compare(utf8Term, 0, utf8Term.length, utf8Termb, 0, utf8Termb.length);
      else
	 return val;
   }

   /*
    * Compare this term to another term.
    * @param termb The String representation of the term.
    * @param indexb The indexID.
    */
   public int compareTo(String termb, int indexb)
   {
      int val = indexID - indexb;
      if (val == 0)
	 val = term.compareTo(termb);
      return val;
   }

   /*
    * Compare this term to another term.
    * @param termb The other term.
    */
   public int compareTo(Term termb)
   {
      int val = indexID - termb.indexID;
      if (val == 0)
	 return IndexNode.UTF8Compare(utf8Term, 0, utf8Term.length, termb.utf8Term, 0, termb.utf8Term.length);
      else
	 return val;
   }

   /**
    * Free a term. If the Term was allocated from a pool, the term is given back
    * to the pool. If the term was not allocated from a pool, it's dereferenced so it
    * can be garbage collected.
    */
   public void free()
   {
      // Data is freed and cleared before the Term returns to the pool, since another borrower may
      // get it right away. The String form is not cleared.
      utf8Term = null;
      if (data != null)
	 data.free();
      data = null;
      if (pool != null)
	 pool.free(this);
   }

   /**
    * A debugging aide to find out where a term came from.
    */
   public String getBorrower()
   {
      return borrower;
   }

   /**
    * A Pointer with the data associated with the term.
    */
   public Pointer getData()
   {
      if (data == null)
	 return null;
      // Returns data.copy() rather than the held Pointer, which free() and setData() free.
      return data.copy();
   }

   /**
    * Get the indexID for a term.
    */
   public int getIndexID()
   {
      return indexID;
   }

   /**
    * Get the index this term is part of.
    */
   public IndxFile getIndx()
   {
      return indx;
   }

   /*
    * Get the owner of this term.
    */
   public PoolOwner getOwner()
   {
      return owner;
   }

   /**
    * Get the number of postings (documents) retrieving for this term.
    */
   public int getPostings()
   {
      return postings;
   }

   /*
    * Get the regionNum associated with this term.
    */
   public int getRegionNum()
   {
      return regionNum;
   }

   /**
    * The String representation of the term.
    */
   public String getTerm()
   {
      // Decoded lazily and cached; null if decoding fails.
      if (term == null)
	 try
	 {
	    // Every Java platform must support UTF-8, so the catch only satisfies the checked
	    // exception.
	    term = new String(utf8Term, "UTF8");
	 }
	 catch (UnsupportedEncodingException e)
	 {
	    term = null;
	 }
      return term;
   }

   /*
    * A number uniquely identifying this term from others in the same region.
    */
   public int getTermNum()
   {
      return termNum;
   }

   /**
    * Test to see if the term was found.
    */
   public boolean isFound()
   {
      return fTermFound;
   }

   /*
    * For use only by Regions.
    */
   public void reset(String term, byte[] utf8Term, int indexID, int postings,
		     Pointer data, boolean fTermFound, boolean fExactMatch,
		     IndxFile indx, int regionNum, int bufferHashCode, int termNum)
   {
      this.term = term;
      this.utf8Term = utf8Term;
      this.indexID = indexID;
      this.postings = postings;
      // The previous data is freed before it is replaced. The Term now owns the new Pointer and
      // frees it in free().
      if (this.data != null)
	 this.data.free();
      this.data = data;
      this.fTermFound = fTermFound;
      this.fExactMatch = fExactMatch;
      this.indx = indx;
      this.regionNum = regionNum;
      this.bufferHashCode = bufferHashCode;
      this.termNum = termNum;
   }

   /**
    * Set the borrower. This is used for debugging.
    */
   public void setBorrower(String borrower)
   {
      this.borrower = borrower;
   }

   /**
    * Most of the time the Pointer data should just point to already loaded
    * data to save time and space. If used to send new data to an IndxFile,
    * however, the pointer must be set through the following method.
    */
   public void setData(Pointer data)
   {
      // Takes ownership: the old Pointer is freed here, and the new one by free() or the next
      // setData().
      if (this.data != null)
	 this.data.free();
      this.data = data;
   }

   /*
    * Used by Regions when retrieving data.
    */
   public void setExactMatch(boolean exactMatch)
   {
      fExactMatch = exactMatch;
   }

   /**
    * Set the index this term is a part of.
    */
   public void setIndexID(int indexID)
   {
      this.indexID = indexID;
   }

   /**
    * Set the state of the fTermFound status.
    */
   public void setIsFound(boolean isFound)
   {
      fTermFound = isFound;
   }

   /*
    * Set the owner of this term.
    */
   public void setOwner(PoolOwner owner)
   {
      this.owner = owner;
   }

   /**
    * Set the pool the Term is borrowed from. This should never be called by
    * the user.
    */
   public void setPool(Pool pool)
   {
      this.pool = pool;
   }

   /**
    * Set the number of hits for a term. Used only by a Region (not the user).
    */
   public void setPostings(int postings)
   {
      this.postings = postings;
   }

   /**
    * Set the term from its UTF8 representation.
    */
   public void setTerm(byte[] utf8Term)
   {
      this.utf8Term = utf8Term;
      try
      {
	 term = new String(utf8Term, "UTF8");
      }
      catch (UnsupportedEncodingException e)
      {
	 term = null;
      }
   }

   /*
    * Set both the UTF8 and the String representations of the term.
    */
   public void setTerm(byte[] utf8Term, String term)
   {
      // No consistency check is made; the caller must pass two forms of the same term.
      this.utf8Term = utf8Term;
      this.term = term;
   }

   /**
    * Set the term.
    */
   public void setTerm(String term)
   {
      this.term = term;
      try
      {
	 utf8Term = term.getBytes("UTF8");
      }
      catch (UnsupportedEncodingException e)
      {
	 utf8Term = null;
      }
   }

   /*
    * Set the termNum used by Regions.
    */
   public void setTermNum(int num)
   {
      termNum = num;
   }

   /*
    * This is used in debugging. If a pool is in paranoid mode, the output
    * of a pool dump can get a little messy and this will shorten the
    * info printed on each term.
    */
   public String toShortString()
   {
      // Leaves out borrower and data, which would crowd a paranoid pool dump.
      StringBuffer sb = new StringBuffer();
      sb.append("'").append(getTerm()).append("'/").append(indexID)
      .append(" (postings=").append(postings)
      .append(", fTermFound=").append(fTermFound)
      .append(", fExactMatch=").append(fExactMatch)
      .append(", regionNum=").append(regionNum)
      .append(", termNum=").append(termNum);
      return sb.toString();
   }

   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append("'").append(getTerm()).append("'/").append(indexID)
      .append(" (postings=").append(postings)
      .append(", fTermFound=").append(fTermFound)
      .append(", regionNum=").append(regionNum)
      .append(", fExactMatch=").append(fExactMatch)      
      .append(", termNum=").append(termNum)
      .append(')');
      // The fixed not-paranoid marker is left out; only a recorded borrower is printed.
      if (borrower != null && !borrower.equals("Pool not paranoid"))
	 sb.append("\nborrower=\n").append(borrower);
      sb.append("\ndata=\n").append(data);
      return sb.toString();
   }
}
