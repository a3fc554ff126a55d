/*
 * Reads BER records through a header file layered over a fragment file and a freespace file, all
 * opened by Input(String). The stream-based Input overloads refuse with an IOException. loadRecord
 * returns records in order, applying recordFilter either to the raw BerString or to a parsed
 * DataDir. In the latter case the parsed tree is kept in dir, so the next toDataDir call hands it
 * back instead of parsing again.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.FragmentFile;
import ORG.fenrotra.pears.util.FreespaceFile;
import ORG.fenrotra.pears.util.HedrFile;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.pears.util.NoSuchRecordException;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * A RecordHandler for BER records read through a <code>HedrFile</code>.
 *
 */
class HandlePDB extends RecordHandler {
    /**
     * DataDir built while filtering, returned once by the next toDataDir and then cleared.
     */
    DataDir dir=null;
    FragmentFile ff;
    FreespaceFile fsf;
    HedrFile hedr;
    int maxRecs;

    public byte[] fromDataDir( DataDir dir ) {
	if (dir==null) return null;
	BerString rec = new BerString( dir );
	return rec.record();
    }/* fromDataDir */

    public int getLastRecordID() {
	return hedr.getLastRecordID();
    }

    public void Input( InputStream is ) throws IOException {
	throw new IOException( "Sorry, but you need to provide a filename" );
    }/* Input */

    public void Input( InputStream is, IniFile inifile ) throws IOException {
	throw new IOException( "Sorry, but you need to provide a filename" );
    }/* Input */

    public void Input( String inputFileName ) throws IOException{
	this.inputFileName = inputFileName;
	// An already-open freespace file is closed first, so Input can switch to another file.
	if (fsf != null) fsf.close(0);
	fsf = new FreespaceFile( inputFileName );
	if (!fsf.OK()) throw new IOException( "Unable to open FreespaceFile" );
	ff = new FragmentFile( fsf );
	hedr = new HedrFile( ff );
	// Record count from the header, used by percentDone.
	maxRecs = hedr.getNumRecs();
    }/* Input */

    public void Input( String inputFileName, IniFile inifile )
	throws IllegalParameterException,IOException,MissingParameterException {
	Input( inputFileName );
	// The file is opened before the section settings are read.
	readIniFile( inifile, "HandlePDB" );
    }

    public byte[] loadRecord() throws IOException,MalformedRecordException {
	BerString rec = null;
	boolean done=false;
	while (!done) {
	    try {
		// A missing record or an I/O error skips to the next one; only a null record ends the
		// read.
		rec = hedr.getNextBerRecord();
	    } catch (NoSuchRecordException e) {
		continue;
	    } catch (IOException e) {
		e.printStackTrace();
		continue;
	    }
	    if (rec == null) return null;
	    if (recordFilter!=null) {
		if (isDataDirFilter) {
		    // Clearing the cache makes toDataDir parse this record instead of returning an older
		    // tree.
		    dir = null;/* force re-generation of DataDir */
		    dir = toDataDir(rec.record());
		    if (recordFilter.isKeeper(dir)) done=true;
		} else if (recordFilter.isKeeper(rec)) done=true;
		if (!done) {
		    numRecordsSkipped++;
		    // Progress is printed once per 10000 skipped records.
		    if ((numRecordsSkipped % 10000)==0) System.out.print(" skipped "+numRecordsSkipped+" ");
		}/* if */
	    } else done=true;/* it's a keeper */
	}/* while */
        byte[] record = rec.record();
        // Only kept records are counted as read.
        numRecordsRead++;
        numBytesRead += (long)record.length;
	return record;
    }/* loadRecord */

    public int percentDone() {
	// With 1000 records and 250 read or skipped, this returns 25. Without a record count it
	// returns the number read.
	if (maxRecs>0)
	    return (int)(100L * (numRecordsRead + numRecordsSkipped) / maxRecs);
	else
	    return numRecordsRead;
    }

    public DataDir toDataDir( byte[] rec ) {
	if (rec==null) return null;
        // A tree cached during filtering was already counted in numRecordsConverted when it was
        // built, so each record is counted once.
        if (dir!=null) {
            DataDir tdir = dir;
            dir = null;
            return tdir;
        } else {
            numRecordsConverted++;
            return new DataDir( new BerString(rec) );
        }
    }/* toDataDir */

    public String toString() {
        return new StringBuffer()
            .append( numRecordsRead ).append( " PDB records read from file '" )
            .append( inputFileName ).append("' which was ")
            .append( numBytesRead ).append( " bytes long." )
            .toString();
    }/* toString */
}
