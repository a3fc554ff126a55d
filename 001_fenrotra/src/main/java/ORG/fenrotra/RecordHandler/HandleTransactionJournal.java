package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.pears.util.TransactionJournal;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.IOException;

/**
 * This class is a subclass of HandleBER for transaction journal
 * records.  Each record is a <tag,length,value> structure whose third
 * element holds an integer record type and whose fourth element holds
 * the record itself.  The fourth element is returned by toDataDir as a
 * DataDir tree; for record type 2 it is first wrapped in a new DataDir
 * with tag 16383.
 * <p>
 * @see HandleBER
 * @see ORG.fenrotra.ber.DataDir
 */
class HandleTransactionJournal extends HandleBER {

  private int totalRecordCount = 0;
  /**
   * Parses the passed-in inifile for parameters.
   * @see RecordHandler#readIniFile
   */
  protected void readIniFile(IniFile inifile) throws 
                            IllegalParameterException, IOException, 
                            MissingParameterException {
    readIniFile(inifile, "HandleTransactionJournal");
  }

  public DataDir toDataDir(byte [] rec) {
    if (rec == null) {
      return null;
    }

    BerString bs = new BerString(rec); // bs is temporary for parsing
    if (bs == null) {
      System.out.println("Unable to make BerString from Record:");
      System.out.println(byteArrayToString(rec));
      return null;
    }
    DataDir dir = new DataDir(bs);
    if (dir == null) {
      System.out.println("Unable to make DataDir from Record:");
      System.out.println(byteArrayToString(rec));
      return null;
    }
    // Counted as soon as the record parses, before its type is read.
    totalRecordCount++;
    // This assumes at least four top-level children. The third holds the integer record type and
    // the fourth holds the record.
    int type = dir.child().next().next().getInt();
    DataDir recDir = dir.child().next().next().next();

    // A type 2 record is returned under a new node with tag 16383. Every other type returns the
    // fourth element itself.
    if (type == TransactionJournal.DELETE) {
      recDir = new DataDir(DELETE, 1);
      recDir.add(dir.child().next().next().next());
    }

    return recDir;
  }

}
