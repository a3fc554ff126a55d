package ORG.fenrotra.pears.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration which can used to get all the terms of an index.
 */

public class TermEnumeration implements Enumeration
{
   IndxFile indx;
   /**
    * 0 means no indexID filter, so every index is enumerated.
    */
   int indexID = 0;
   Term term;

   /**
    * An enumeration of all the terms matching an index.
    */
   public TermEnumeration(IndxFile indx) throws IOException
   {
      this.indx = indx;
      term = indx.getFirstTerm();
   }

   /**
    * An enumeration of all the terms in an index.
    * This supplies all the terms matching an indexID.
    */
   public TermEnumeration(IndxFile indx, int indexID) throws IOException
   {
      this.indx = indx;
      this.indexID = indexID;
      // Starts from the NUL term within indexID, so the walk begins inside that index.
      term = indx.getTerm("\0", indexID, false);
   }

   /**
    * Test to see if there are any more terms.
    * @return True if there are more terms 
    */
   public boolean hasMoreElements()
   {
      if (term == null)
	 return false;
      // An indexID of Integer.MAX_VALUE marks the end of the term list.
      if (term.indexID == Integer.MAX_VALUE)
	 return false;
      if (indexID != 0 && term.indexID != indexID)
	 return false;
      return true;
   }

   /**
    * Return the next term in enumeration.
    * @return A Term with the next term in the region index.
    */
   public Object nextElement()
   {
      if (term == null)
	 throw new NoSuchElementException();

      if (term.indexID == Integer.MAX_VALUE)
      {
	 term.free();
	 term = null;
	 throw new NoSuchElementException();
      }

      if (indexID != 0 && term.indexID != indexID)
      {
	 term.free();
	 term = null;
	 throw new NoSuchElementException();
      }

      // Capture the indexID and the String before free() clears the Term.
      int indexID = term.getIndexID();
      String lastTermString = term.getTerm();
      Term lastTerm = null;
      term.free();
      try
      {
	 // Looks the term up again so the caller gets its own Term, which the caller must free. An
	 // IOException ends the enumeration and may leave null as the return value.
	 lastTerm = indx.getTerm(lastTermString, indexID);
	 term = indx.nextTerm(lastTerm);
      }
      catch (IOException e)
      {
	 term = null;
      }
      return lastTerm;
   }
}
