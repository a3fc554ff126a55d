package ORG.fenrotra.pears.util;

import java.io.IOException;

/**
 * An enumeration which can used to get all the terms of an index as Strings.
 */

public class StringTermEnumeration extends TermEnumeration
{
   /**
    * An enumeration of all the Strings matching an index.
    */
   public StringTermEnumeration(IndxFile indx) throws IOException
   {
      super(indx);
   }

   /**
    * An enumeration of all the Strings in an index.
    * This supplies all the Strings matching an indexID.
    */
   public StringTermEnumeration(IndxFile indx, int indexID) throws IOException
   {
      super(indx, indexID);
   }

   /**
    * Return the next term in the enumeration as a String.
    * @return A String with the next term
    */
   public Object nextElement()
   {
      // getTerm() decodes and caches the String before free() drops the UTF-8 bytes, so s stays
      // valid after the Term goes back to its pool.
      Term t = (Term) super.nextElement();
      String s = t.getTerm();
      t.free();
      return s;
   }
}
