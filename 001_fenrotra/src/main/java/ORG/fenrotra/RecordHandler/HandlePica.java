package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.DBDesc;
import ORG.fenrotra.pears.util.ExtractedTerm;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.pears.util.RecordIndexer;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes Pica records built from DataDir trees. Reading Pica input is not supported: loadRecord
 * and toDataDir return null.
 */
public class HandlePica extends RecordHandler {
   static final boolean debug = false;
   byte [] reclenBuf = new byte[5];
   DataDir dir = null;
   DBDesc dbdesc = null;
   int largestIndexID;
   RecordIndexer indexer = null;

 /**
  * Output the specified <code>DataDir</code> (tag, length, data) tree
  * as a Pica record: one line per index term (tag 100 plus the index
  * id), followed by the whole BER record in field 900, or in field 901
  * with its newlines escaped.
  *
  * @param dir the tree to dump (as records)
  * @return created byte array
  * @exception MalformedRecordException thrown if problem parsing
  *                                     original
  */
  public byte[] fromDataDir(DataDir dir) throws MalformedRecordException {
    if (dir == null) return null;
    
    // Here we first index the DataDir record
    int nlCount = 0;
    StringBuffer sb = new StringBuffer();
    // indexer is created only in readIniFile, so that must run before any record is written.
    indexer.IndexRecord(dir);

    // Here we output the index terms
    for (int i=0; i<=largestIndexID; ++i) {
      Hashtable terms = indexer.getIndexTerms(i);
      if (terms != null) {
        Enumeration enumer = terms.elements();
        if (enumer.hasMoreElements()) {
          while (enumer.hasMoreElements()) {
            ExtractedTerm term = (ExtractedTerm)enumer.nextElement();
            sb.append(100+i).append(' ').append(term.term.toStringVar()).append('\n');
          }
        }
      }
    }
    // Clearing here keeps this record's terms out of the next record's output.
    indexer.clear();

    // Here we output the whole BER record in a field, with newlines escaped
    byte [] berRec = new BerString(dir).record();
    for (int i=0; i<berRec.length; ++i) {
      if (berRec[i] == 10) nlCount++;
    }
    // Tag 900 means the BER bytes are copied as they are. Tag 901 means every newline byte in them
    // is preceded by a backslash.
    if (nlCount == 0) {
      sb.append("900 ");
    } else {
      sb.append("901 ");
    }

    // getBytes uses the platform default charset, so non-ASCII term text is encoded that way.
    byte [] picaRec = sb.toString().getBytes();
    // The size is the Pica text, plus the BER bytes, plus one backslash per newline, plus the
    // trailing newline. For example, 20 text bytes and 50 BER bytes with 2 newlines give 73 bytes.
    byte [] record = new byte[picaRec.length+berRec.length+nlCount+1];

    // Copy the PICA fields up to and including the tag of the BER field
    System.arraycopy(picaRec, 0, record, 0, picaRec.length);
    if (nlCount > 0) { // escape the newlines
      int offset = picaRec.length;
      for (int i=0; i<berRec.length; ++i) {
        byte b = berRec[i];
        if (b == 10) {
          record[offset++] = 92; // '\'
          record[offset++] = 10; // the escaped newline
        } else {
          record[offset++] = b;
        }
      }
    } else {
      System.arraycopy(berRec, 0, record, picaRec.length, berRec.length);
    }
    // The last byte is always a newline, whichever tag was used.
    record[record.length-1] = 10;

    numRecordsMade++;
    return record;
  }

 /**
  * Reads the application-specific parameters from the HandlePica
  * section of the ini file.
  *
  * @param inifile the <code>IniFile</code> from which the parameters
  *                are read.
  * @exception IllegalParameterException thrown if a passed-in
  *                                      parameter is unacceptable
  * @exception IOException thrown if there is an I/O error
  * @exception MissingParameterException thrown if message is missing
  */
  protected void readIniFile(IniFile inifile) throws
         IllegalParameterException, IOException, MissingParameterException {
    readIniFile(inifile, "HandlePica");
    dbdesc = new DBDesc(inifile);
    largestIndexID = dbdesc.getIndexingRules().getLargestIndexID();
    indexer = new RecordIndexer(dbdesc, null);
  }

 /**
  * Unsupported.
  */
  public byte [] loadRecord() {
    return null;
  }

 /**
  * Returns true.
  * @return true
  */
  public boolean makesRecords() {
    return true;
  }

 /**
  * Does nothing.
  */
  public DataDir toDataDir(byte [] rec) {
    return null;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(numRecordsRead).append(" Pica records read and "
    ).append(numRecordsSkipped).append(" skipped by the record filter");
    if (inputFileName != null && !inputFileName.equals("unspecified")) {
      sb.append(" from file '").append(inputFileName
      ).append("' which was ").append(numBytesRead).append(" bytes long.");
    }
    sb.append('\n').append(numRecordsMade).append(" Pica records made");
    return sb.toString();
  }

}
