package ORG.fenrotra.pears.util;

import ORG.fenrotra.ber.DataDir;

import java.util.Hashtable;

/**
 * A weight kept in each posting as a 4-byte float: 0 when the record is loaded, set later with
 * setValue (Correlate stores the document's sum of squared term weights through the DOCUMENT
 * routine and each term's weight through the TERM routine). getValue gives the weight in
 * thousandths.
 */
public class FloatDataRoutine extends DataRoutine {

  public int getValue(DataDir dir, Hashtable terms) {
    return 0;
  }

  public Pointer setData(Pointer p, DataDir dir, Hashtable terms) {
    if (p.length + 4 > p.data.length) {
      byte[] newData = new byte[Math.max(p.data.length * 2, p.length + 4)];
      System.arraycopy(p.data, 0, newData, 0, p.length);
      p.data = newData;
    }
    p.length += 4;
    Region.writeInt(0, p.data, p.length - 4);
    return p;
  }

  public int sizeOf(byte[] data, int offset) {
    return 4;
  }

  public void setValue(Pointer p, double d) {
    Pointer at = rules.getDataByType(p, type, order, indexID);
    Region.writeInt(Float.floatToIntBits((float) d), at.data, at.offset);
  }

  /** The weight in the posting data p. */
  public float getFloat(Pointer p) {
    Pointer at = rules.getDataByType(p, type, order, indexID);
    return Float.intBitsToFloat(Region.readInt(at.data, at.offset));
  }

  public int getValue(Pointer p) {
    return Math.round(getFloat(p) * 1000);
  }
}
