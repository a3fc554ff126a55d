package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.LocalByteConverter.LocalByteConverter;
import ORG.fenrotra.LocalCharConverter.LocalCharConverter;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.CharConversionException;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import sun.io.ByteToCharConverter;

/**
 * USMARC handler that chooses USM94 or UTF-8 decoding for each record from leader(9).
 */
public class HandleUSMARC extends HandleMARC {
  static final boolean debug = false;
  ByteToCharConverter utf8 = null;
  Hashtable codes = new Hashtable();
  LocalByteConverter usm94 = null;

 /**
  * The constructor sets the handlerName = "HandleUSMARC" and attempts 
  * to load the USM94 byte and char converters and a UTF-8
  * byte-to-char converter.
  *
  * @see sun.io.ByteToCharConverter
  * @see ORG.fenrotra.LocalByteConverter.LocalByteConverter
  * @see HandleUSMARC#makingUnicode
  */
  public HandleUSMARC() {
    handlerName = "HandleUSMARC";
    try {
      // usm94 is kept separately so toDataDir can restore lbc after a UTF-8 record has cleared it.
      lbc = usm94 = LocalByteConverter.getConverter("USM94");
    } catch (UnsupportedEncodingException uce) {
      System.out.println("HandleUSMARC unable to find USM94 byte converter");
    }
    try {
      lcc = LocalCharConverter.getConverter("USM94");
    } catch (UnsupportedEncodingException uce) {
      System.out.println("HandleUSMARC unable to find USM94 char converter");
    }
    try { // used when reading UTF-8 records (leader(9) = 'a')
      utf8 = ByteToCharConverter.getConverter("UTF8");
    } catch (UnsupportedEncodingException uce) {
      System.out.println("HandleUSMARC unable to find utf-8 byte converter");
    }
  }

 /**
  * Output the specified <code>DataDir</code> (tag, length, data) tree
  * as a USMARC record.
  *
  * @param dir the tree to dump (as records)
  * @return created byte array
  * @exception MalformedRecordException thrown if problem parsing
  *                                     original
  * @see RecordHandler
  */
  public byte [] fromDataDir(DataDir dir) throws MalformedRecordException {
    // In the 008 field, positions 35-37 holding "n/a" in any case are blanked before output. An
    // 008 shorter than 38 characters is left unchanged.
    DataDir sub = dir.find(8);
    if (sub != null) {
      String eight = sub.getUTFString();
      if (eight.length() >= 38 && eight.substring(35,38).equalsIgnoreCase("n/a")) {
        char [] c = eight.toCharArray();
        c[35] = 32;
        c[36] = 32;
        c[37] = 32;
        try {
          sub.replace((new String(c)).getBytes("UTF8"));
        } catch (UnsupportedEncodingException uee) {
        }
      }
    }
    // When making Unicode, any existing 066 fields are removed and
    // leader(9) is set to 'a'.  Otherwise leader(9) is set to ' ',
    // which marks an 8-bit record.
    byte [] rec;
    if (!makingUnicode) {
      // If we encounter any characters that require non-alphabetic marc
      // table lookups, then build an 066 field with the appropriate codes
      DataDir insertBefore = null; // tag to insert new 066 before
      DataDir field066 = null;
      DataDir field = dir.child();
      boolean has066 = false;
      // The scan stops at the first existing 066, and in that case no new 066 is built.
      // insertBefore ends up as the first field whose tag is above 066, so tag order is kept.
      for(field = dir.child(); field != null; field = field.next()) {
        if (field.fldid() == 66) {
          has066 = true;
          break;
        }
        if (insertBefore == null && field.fldid() > 66) insertBefore = field;
        if (field.fldid() == 880) {
          for (sub = field.child().next(); sub != null; sub = sub.next()) {// next is subfield id
            char [] contents = sub.getUTFChars();
            // The buffer is sized for the worst-case bytes per character, so conversion cannot run
            // out of room.
            byte [] byteArray = new byte[contents.length * lcc.getMaxBytesPerChar()];
            int bytesLen = 0;
            try {
              bytesLen = lcc.convert(contents, 0, contents.length, byteArray, 0,
                byteArray.length);
            } catch (java.io.CharConversionException cce) {
              throw new MalformedRecordException("CharConversionException in field "+
              field.fldid()+"$"+fldid(sub.fldid())+": "+cce.getMessage());
            }
            for (int i=0; i<bytesLen; ++i) {
              // An ESC, followed by one of ( , $ ) - and then one of 1 2 3 4 N Q S, selects a
              // non-alphabetic table. The two bytes after ESC form the 066 code; for example, ESC
              // ( N gives "(N".
              if (byteArray[i] == 27) { /* escape character */
                byte b1 = byteArray[i+1];
                if (b1 != '(' && b1 != ',' && b1 != '$' && b1 != ')'
                    && b1 != '-') continue;
                b1 = byteArray[i+2];
                if (b1 == '1' || b1 == '2' || b1 == '3' || b1 == '4'
                    || b1 == 'N' || b1 == 'Q' || b1 == 'S') {
                  if (field066 == null) {
                    field066 = new DataDir(66, 2);
                    field066.addUTF(0, 2, "  ");
                    insertBefore.insertBefore(field066);
                    // codes is an instance field, so it is reset when this record's 066 is
                    // created. Otherwise codes seen in earlier records would be left out.
                    codes.clear();
                  }
                  char [] codeArray = new char[2];
                  codeArray[0] = (char)byteArray[i+1];
                  codeArray[1] = (char)byteArray[i+2];
                  String code = new String(codeArray);
                  // Each distinct code is added once, as subfield 3 of the 066.
                  if (codes.get(code) == null) {
                    field066.addUTF(3, 2, code);
                    codes.put(code, code);
                  }
                }
              }
            }
          }
        }
      }

      rec = super.fromDataDir(dir);
      // A blank leader(9) marks an 8-bit record. It is set on the finished bytes.
      rec[9] = ' ';
      return rec;
    }

    // In Unicode output every 066 is dropped. next is taken before delete so the walk can
    // continue.
    sub = dir.child();
    while (sub != null) {
      if (sub.fldid() == 66) {
        DataDir next = sub.next();
 	sub.delete();
	sub = next;
      } else {
        sub = sub.next();
      }
    }

    rec = super.fromDataDir(dir);
    rec[9] = 'a';
    return rec;
  }

 /**
  * This method is overridden from HandleMARC to cause it to return
  * <code>true</code> for the following fields:
  * <table>
  * <tr><td>005
  * <tr><td>006
  * <tr><td>007
  * <tr><td>008
  * <tr><td colspan=3><hr>
  * </table>
  * @param tag the field ID in decimal
  * @return returns <code>true</code> as described
  * @see HandleMARC
  */
  public boolean isInvariant(int tag) {
    // Tags are decimal, so this covers 005 through 008.
    if (tag == 5 || tag == 6 || tag == 7 || tag == 8) return true;
    return false;
  }

 /** 
  * Loads the next record and sets its leader[22] to '0'.
  *
  * @return raw record as a <code>byte []</code>
  * @exception EOFException thrown if EOF was reached in the middle of
  *                         a record
  */
  public byte [] loadRecord() throws IOException, EOFException, 
                                     MalformedRecordException {
    byte [] b = super.loadRecord();
    // Every loaded record gets leader byte 22 set to '0'.
    if (b != null) b[22] = '0';
    return b;
  }

 /**
  * Reads the application-specific parameters from the HandleUSMARC
  * section of the ini file.
  *
  * @param inifile the <code>IniFile</code> from which the parameters
  *                are read.
  * @exception IllegalParameterException thrown if a passed-in
  *                                      parameter is unacceptable
  * @exception IOException thrown if there is an I/O error
  * @exception MissingParameterException thrown if message is missing
  */
  protected void readIniFile(IniFile inifile) throws IllegalParameterException, 
            IOException, MissingParameterException {
    readIniFile(inifile, "HandleUSMARC");
  }

  public DataDir toDataDir(byte[] rec) throws CharConversionException,
                                              MalformedRecordException { 
    // assure that leader is okay
    rec[20] = '4';
    rec[21] = '5';
    rec[22] = '0';

    // Only one of lbc and btcc is left set, so the superclass decodes with exactly one converter:
    // UTF-8 when leader(9) is 'a', and USM94 otherwise.
    if (rec[9] == 'a') {
      btcc = utf8;
      lbc = null;
    } else {
      lbc = usm94;
      btcc = null;
    }

    return super.toDataDir(rec);
  }

}
