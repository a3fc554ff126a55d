package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.pears.util.FileSet;
import ORG.fenrotra.pears.util.MappedPostingsList;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.pears.util.NoSuchRecordException;
import ORG.fenrotra.pears.util.PostingsEntry;
import ORG.fenrotra.pears.util.Term;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reads the records whose numbers are posted under an institution symbol in an IHB index, fetching
 * each from the database.
 */
public class HandleWorldCat extends HandlePDB {
  MappedPostingsList postingsList;

 /**
  * Unsupported.  This method will throw an IOException.  The only valid
  * input method for this class is via <pre>Input(inputFileName, 
  * iniFile)</pre>.
  * @param inputStream unused
  * @exception IOException always thrown
  */
  public void Input(InputStream inputStream
                   ) throws IOException, UnsupportedEncodingException {
    // The other Input overloads are rejected, so input can only be opened together with an ini
    // file.
    throw new IOException("Sorry, but the only valid initialization for "+
                          "this class is with a .ini file");
  }

 /**
  * Unsupported.  This method will throw an IOException.  The only valid
  * input method for this class is via <pre>Input(inputFileName, 
  * iniFile)</pre>.
  * @param inputFileName unused
  * @exception IOException always thrown
  */
  public void Input(String inputFileName
                   ) throws IOException, UnsupportedEncodingException {
    throw new IOException("Sorry, but the only valid initialization for "+
                          "this class is with a .ini file");
  }

 /**
  * Unsupported.  This method will throw an IOException.  The only valid
  * input method for this class is via <pre>Input(inputFileName, 
  * iniFile)</pre>.
  * @param inputStream unused
  * @param inifile unused
  * @exception IOException always thrown
  */
  public void Input(InputStream inputStream, IniFile inifile
                   ) throws IOException {
    throw new IOException("Sorry, but the only valid initialization for "+
                          "this class is with a .ini file");
  }

 /**
  * Causes this instance to read DataDir encoded records from the
  * passed-in file.
  * 
  * @param inputFileName the name of the input file
  * @param inifile the <code>IniFile</code> from which the parameters
  *                are read
  * @exception IOException if a file I/O error occurred
  * @exception UnsupportedEncodingException never.
  */
  public void Input(String   inputFileName, IniFile inifile
                   ) throws IllegalParameterException, IOException, 
                     MissingParameterException, UnsupportedEncodingException {
    // The file is opened first. readIniFile then sets postingsList, which loadRecord needs.
    super.Input(inputFileName);
    readIniFile(inifile);
  }

 /**
  * Returns the next raw record as a <code>byte []</code>.
  *
  * @return raw record as a <code>byte []</code>
  * @exception EOFException thrown if EOF was reached in the middle of
  *                         a record
  * @exception IOException thrown if there was a general I/O error
  * @exception MalformedRecordException thrown if there is a problem
  *                         with the integrity of the record being
  *                         loaded
  */
  public byte [] loadRecord() throws EOFException, IOException, 
                                     MalformedRecordException {
    // Each postings entry supplies one record number. A null entry ends the input.
    byte [] record = null;
    while (record == null) {
      PostingsEntry entry = postingsList.getNextEntry(false);
      if (entry == null) {
        return null;
      }
      int recno = entry.getRecordID();
      System.out.println("reading recno "+recno);
      try {
        // A record number that is not in the file is logged and skipped, and the next posting is
        // read.
        record = hedr.ReadByteRecord(recno);
      } catch (NoSuchRecordException nsre) {
        System.out.println("Record Number "+recno+" not found");
      }
    }
    if (record != null) {
      numRecordsRead++;
      numBytesRead += (long)record.length;
    }
    return record;
  }

 /**
  * Progress is not tracked for this class.
  *
  * @return always 0
  */
  public int percentDone() {
    return 0;
  }

  protected void readIniFile(IniFile inifile) throws
         IllegalParameterException, MissingParameterException, IOException {
    super.readIniFile(inifile, "HandleWorldCat");
    String ihbFile = inifile.getValue("HandleWorldCat", "IHBFile");
    FileSet ihbfs = new FileSet(0, ihbFile, "r", -1, null, false);
    String institutionSymbol = inifile.getValue("HandleWorldCat", 
                                                "InstitutionSymbols");
    // The configured symbol is looked up as one index term. If it is absent, configuration fails.
    Term term = ihbfs.indx.getTerm(institutionSymbol, 1);
    if (!term.isFound()) throw new IllegalParameterException(
      "Institution Symbol \""+institutionSymbol+"\" not found");

    postingsList = new MappedPostingsList(ihbfs.post);
    // The list is positioned on this symbol's postings, so getNextEntry walks only its records.
    postingsList.reset(term.getData(), term.getPostings());
  }

}
