package ORG.fenrotra.pears.util;

import ORG.fenrotra.util.Util;

/**
 * ExtractedTerm encapsulates the verbatim term produced by an
 * {@link Extractor Extractor} as well as the DataIndex ID and the extracted
 * occurence and index data.
 *
 * @see Extractor
 * @see Pointer
 */
public class ExtractedTerm implements LinkedObject {
  /**
   * the verbatim term
   */
  public Pointer term = new Pointer();
  /**
   * Raised by addOccurence and set back to 0 when a pooled term is reused.
   */
  public int count = 0;
  public int indexid;
  /**
   * occurence data extracted by the {@link Extractor Extractor} for this
   * term/occurence
   */
  public Pointer occnData = new Pointer(new byte[8]);
  /**
   * index entry data extracted by the {@link Extractor Extractor} for
   * this term but not related to any particular occurence
   */
  public Pointer termData = new Pointer(new byte[8]);

  LinkedObject next = null;
  LinkedObject prev = null;

  //!! IMPLEMENTS LINKEDOBJECT !! 
  public final LinkedObject next() {return next;}
  public final void setNext(LinkedObject obj) {next = obj;}
  public final LinkedObject prev() {return prev;}
  public final void setPrev(LinkedObject obj) {prev = obj;}

  /**
   * Freed terms form a stack linked through prev, and tail is its top. The stack is shared by all
   * instances, so access to it is synchronized.
   */
  private static LinkedObject tail = null;
  public void free() {free(this);}
  /**
   * t must not be used after this call. Buffers grown past 8 bytes are swapped for fresh 8-byte
   * arrays, so the pool does not keep large arrays alive.
   */
  public static synchronized void free(ExtractedTerm t) {
    t.next = null;
    t.prev = tail;
    tail = t;
    if(t.occnData.data.length > 8)
      t.occnData.data = new byte[8];
    if(t.termData.data.length > 8)
      t.termData.data = new byte[8];
  }

  /**
   * Reuses the top pooled term if there is one and resets its term, indexid, data lengths and
   * count. Otherwise a new term is allocated.
   */
  public static synchronized ExtractedTerm newExtractedTerm(Pointer str, int indexid) {
    ExtractedTerm result=null;
    if(tail == null)
      result = new ExtractedTerm(str, indexid);
    else{
      result = (ExtractedTerm)tail;
      tail = result.prev;
      result.prev = null;
      result.term.reset(str);
      result.indexid = indexid;
      result.occnData.length = 0;
      result.termData.length = 0;
      result.count = 0;
    }
    return result;
  }

  /**
   * Creates a new <code>ExtractedTerm</code> instance.
   *
   * @param Term       a String representing the verbatim term
   * @param indexID    the database's integer ID for the term's index
   */
  public ExtractedTerm(final String Term, int indexID) {
    this(new Pointer(Term.toCharArray()), indexID);
  }
  public ExtractedTerm(final Pointer Term, int indexID) {
    this.term.reset(Term);
    this.indexid = indexID;
    this.occnData.length = 0;
    this.termData.length = 0;
  }

  /**
   * Add an occurence of this term/label pair.
   */
  public void addOccurence() {
    ++count;
  }

  /**
   * Does the term and label describe the same extracted term
   */
  public boolean equals(Object other) {
    // other must be an ExtractedTerm, or the cast throws ClassCastException. Only indexid and the
    // term text are compared. count and the data are ignored.
    ExtractedTerm et = (ExtractedTerm) other;
    if(indexid == et.indexid && term.equals(et.term))
      return true;
    else
      return false;
  }

  /**
   * returns a suitable hash code so ExtractedTerms can be stored in a Hashtable
   */
  public int hashCode() {
    // Built from the same two fields that equals compares, so equal terms hash the same.
    return term.hashCode()+indexid;
  }

  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append(term.toStringVar()).append('/').append(indexid)
          .append(", occurence count=").append(count);
    if(occnData.length > 0)
      result.append(", occnData = ").append(Util.byteArrayToString(occnData.data, 0, occnData.length));
    if(termData.length > 0)
      result.append(", termData = ").append(Util.byteArrayToString(termData.data, 0, termData.length));
    return result.toString();
  }
}
