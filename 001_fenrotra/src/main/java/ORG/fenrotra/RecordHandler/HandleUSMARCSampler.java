package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;

/**
 * Writes USMARC records with the letters and digits of selected $a subfields masked.
 */
public class HandleUSMARCSampler extends HandleUSMARC {

 /**
  * Output the specified <code>DataDir</code> (tag, length, data) tree
  * as a USMARC record, after replacing the letters and digits of
  * subfield $a of the 245 field and of the 1XX, 6XX and 7XX fields.
  *
  * @param dir the tree to dump (as records)
  * @return created byte array
  * @exception MalformedRecordException thrown if problem parsing
  *                                     original
  */
  public byte [] fromDataDir(DataDir dir) throws MalformedRecordException {
    for (DataDir field = dir.child(); field != null; field = field.next()) {
      int fldid = field.fldid();
      DataDir sub;

      if (fldid == 245) {
        if ((sub = field.find(1)) != null) { // $a
          neuter(sub);
        }
      } else {
       // fldid/100 groups tags by hundreds, so 100-199, 600-699 and 700-799 are masked. The 2XX
       // range is covered only through the 245 case above.
       switch(fldid/100) {
        case 1:
        case 6:
        case 7:
          if ((sub = field.find(1)) != null) { // $a
            neuter(sub);
          }
          break;
        default:
          break;
       }
     }
   }

   return super.fromDataDir(dir);
  }

  private void neuter(DataDir dir) {
    char [] chars = dir.getUTFChars();
    for (int i=0; i<chars.length; ++i) {
      char c = chars[i];
      // Only ASCII letters and digits are replaced, so the text length does not change.
      if (c >= 'a' && c <= 'z') {
        chars[i] = 'x';
      } else if (c >= 'A' && c <= 'Z') {
        chars[i] = 'X';
      } else if (c >= '0' && c <= '9') {
        chars[i] = '9';
      } else if (c == 27) {
        // Together with the loop's ++i, this skips ESC and the three characters after it.
        i = i+3; // skip the escape sequence
      }
    }
    String s = new String(chars);
    dir.replaceUTF(s);
  }

}
