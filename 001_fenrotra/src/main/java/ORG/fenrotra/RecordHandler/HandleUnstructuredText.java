package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.ber.DataDirTree;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.CharConversionException;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

//
// The purpose of this class is to read a whole input file as a single
// record and return it as a DataDirTree holding the converted text,
// the file's path, its modification date and its length.
//
class HandleUnstructuredText extends RecordHandler {

  DataDirTree root;
  File file;

  /**
   * After close, loadRecord returns null until Input is called again.
   */
  public void close() throws IOException {
   root = null;
   file = null;
  }

  /**
   * Only the first child's text is written, using the default charset. Path, date and length are
   * not output.
   */
  public byte [] fromDataDir(DataDir dir) {
    String rec = dir.child().getUTFString();
    return rec.getBytes();
  }

  public void Input(String inputFileName) throws IOException, 
                                          UnsupportedEncodingException {
    file = new File(inputFileName);
  }

  public byte [] loadRecord() throws EOFException, IOException, 
                                     MalformedRecordException {
    // The whole file is one record. file is cleared after each read, so the next call returns
    // null.
    if (file == null) return null;

    int recLen = (int)file.length();
    // An empty file is rejected rather than returned as an empty record; the next call returns
    // null.
    if (recLen == 0) {
      String msg = "zero length file, file="+file;
      file = null;
      throw new MalformedRecordException(msg);
    }
    FileInputStream fis = new FileInputStream(file);
    try {
    // The read buffer is capped at 1,000,000 bytes. Larger files are read in chunks, each added as
    // another child 1; a 2,500,000-byte file yields three or more of them.
    byte [] rec = new byte[Math.min(recLen, 1000000)];
    root = DataDirTree.getTree();
    DataDir dir = root.reset(0, 1);
    try {
      root.addUTF(dir, 2, 2, file.getCanonicalPath());//full name of the file
    } catch (IOException e) {}
    root.addUTF(dir, 3, 2, (new Date(file.lastModified())).toString());
    // The file length in bytes, as a decimal string.
    root.addUTF(dir, 4, 2, Integer.toString(recLen));//UTF8 encoded
    int bytesRead;
    int convertedLen;
    char [] charRec;
    while (recLen > 0) {
      bytesRead = fis.read(rec);
      numBytesRead += bytesRead;
      try {
        // We need a buffer large enough to accomodate ALL the bytes
        // in rec[], including partial ESC sequences on the right.
        charRec = new char[bytesRead + (bytesRead/2)];
        if (lbc != null) {
          convertedLen = lbc.convert(rec, 0, bytesRead, charRec, 0,
            charRec.length);
        } else {
          convertedLen = btcc.convert(rec, 0, bytesRead, charRec, 0,
            charRec.length);
        }
      } catch (Exception e) {
        System.out.println(
          "Caught exception while converting record");
        System.out.println("file="+file+
          ", length="+recLen);
        e.printStackTrace();
        file = null;
        throw new MalformedRecordException(e.getMessage());
      }
    root.addUTF(dir, 1, 2, charRec, 0, convertedLen);//UTF8 encoded 
    recLen -= bytesRead;
    }
    file = null;
    numRecordsRead++;

    // Only the bytes of the last chunk are returned. toDataDir checks them for null and returns
    // the tree built here.
    return rec;
    } finally {
      fis.close();
    }
  }

  protected void readIniFile(IniFile inifile) throws IllegalParameterException,
            IOException, MissingParameterException {
    readIniFile(inifile, "HandleUnstructuredText");
  }

  protected void readIniFile(IniFile inifile, String section
                            ) throws IllegalParameterException, IOException,
                                    MissingParameterException {
    super.readIniFile(inifile, section);
  }

  public DataDir toDataDir(byte [] rec) throws CharConversionException, 
                                               MalformedRecordException { 
    if (rec == null) return null;
    // The returned tree is the one built by the latest loadRecord, not one parsed from rec.
    return root;
  }

  public String toString() {
    return numRecordsRead+" Unstructured Text records read and "+
           numRecordsSkipped+" record skipped";
  }

}
