package ORG.fenrotra.pears.util;

/**
 * UnchangedRecordException is thrown when a request would not result in
 * changing the index.
 */

public class UnchangedRecordException extends Exception
{
   /**
    * Checked exception: methods that throw it must declare it, and callers must handle it.
    */
   public UnchangedRecordException()
   {
      super();
   }

   public UnchangedRecordException(String s)
   {
      super(s);
   }
}
