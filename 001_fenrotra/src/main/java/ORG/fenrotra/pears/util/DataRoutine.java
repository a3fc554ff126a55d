/*
 * Base class for routines that reduce a record to one integer and store or read it as a
 * variable-length integer in a Pointer's buffer. Subclasses supply getValue(DataDir, Hashtable)
 * and setData appends its result, while getValue(Pointer) asks the LoadedRules given to initialize
 * to find this routine's type, order and index ID, so initialize must run before reading. The
 * other methods give single-value defaults.
 */
package ORG.fenrotra.pears.util;

import ORG.fenrotra.ber.DataDir;

import java.util.BitSet;
import java.util.Hashtable;

public abstract class DataRoutine {
  private final static boolean debug = false;
  public abstract int getValue(DataDir dir, Hashtable terms);
  public LoadedRules rules;
  public Integer indexID;
  public int order;
  public int type;
  public String routineName = null;
  public DataRoutineWorkSpace workSpace = null;
  
  public boolean initialize(LoadedRules rules, Integer indexID, int type, int order, String args) {
    this.rules = rules;
    this.indexID = indexID;
    this.type = type;
    this.order = order;
    return true;
  }

  public Pointer setData(Pointer p, DataDir dir, Hashtable terms) {
    int value = getValue(dir,terms);

    // value is the data being stored (in a sense)

    if (Region.sizeOfVInt(value)+p.length > p.data.length) {
      // overflow problem - double the buffer size
      byte[] newData = new byte[p.data.length*2];
      // Keeps the p.length bytes already written when the buffer grows.
      System.arraycopy(p.data,0,newData,0,p.length);
      p.data = newData;
    }

    // Advances p by the number of bytes writeVInt reports writing.
    p.increment(Region.writeVInt(value,p.data,p.length));
    return p;
  }

  public int getValue(Pointer p) {
    p = rules.getDataByType(p, type, order, indexID);
    return Region.readVInt(p.data,p.offset,null);
  }

  public int getValue(Pointer p, int part) { return getValue(p); }

  /**
   * Sets exactly one bit, the decoded value, creating the BitSet when none is passed; part is
   * ignored in the overload below.
   */
  public BitSet getValues(Pointer p, BitSet bs) {
    if (bs==null) bs = new BitSet();
    bs.set(getValue(p));
    return bs;
  }

  public BitSet getValues(Pointer p, int part, BitSet bs) {
    if (bs==null) bs = new BitSet();
    bs.set(getValue(p));
    return bs;
  }

  public DataRoutineWorkSpace getWorkSpace() { return null; }

  public void setWorkSpace(DataRoutineWorkSpace ws) { workSpace = ws; }
    
  public int sizeOf(byte[] data, int offset){
    return Region.sizeOfVInt(data,offset);
  }

  /**
   * Null and empty strings count as terms because the loop never runs; "12" is a term, "1a" is
   * not.
   */
  public boolean isTerm(String term) {
    for (int i=0; (term!=null) && i<term.length(); i++)
      if (!Character.isDigit(term.charAt(i))) return false;
    return true;
  }

  public int termValue(String term) {
    int value;
    // Any text that does not parse gives 0, including "abc" and "3000000000", which is beyond the
    // int range.
    try {value=Integer.parseInt(term);} catch(NumberFormatException e) {value=0;}
    return value; 
  }

  public String getTerm(int value) {
    return String.valueOf(value);
  }

  public int numValues(Pointer p) {
    return 1;
  }

  public void clear() { }

  public void setValue(Pointer p, short s) { }

  public void setValue(Pointer p, int i) { }

  public void setValue(Pointer p, long l) { }

  public void setValue(Pointer p, double d) { }

  public String toString() {
    return ("indexID is "+String.valueOf(indexID)+"; order is "+String.valueOf(order)+"; type is "+String.valueOf(type));
  }
}
