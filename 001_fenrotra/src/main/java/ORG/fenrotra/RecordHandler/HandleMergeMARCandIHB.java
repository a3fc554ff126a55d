/*
 * Extends the USMARC handler so each parsed MARC record gains the matching record from a second,
 * IHB-format holdings stream. The constructor sets up the byte and char converters and an IHB
 * handler. readIniFile points that handler at the file named by ihbFileName and takes over the
 * record filter. toDataDir parses each record, reads a number from field 1 and asks getHoldings
 * for the holdings record with that number. getHoldings only moves forward through the holdings
 * stream, so both inputs must be in ascending order of that number.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.LocalByteConverter.LocalByteConverter;
import ORG.fenrotra.LocalCharConverter.LocalCharConverter;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.ber.DataDirTree;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.CharConversionException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public class HandleMergeMARCandIHB extends HandleUSMARC {
    static final boolean debug = false;
    /**
     * Look-ahead holdings record already read from ihbHandler but not yet matched, kept between
     * getHoldings calls; null when nothing is pending.
     */
    DataDir holdingsRec = null;
    DataDirFilter myRecordFilter;
    HandleIHB ihbHandler = null;
    int currentNum = 0;
    RandomAccessFile ihbFile = null;
    String currentIHB;

    public HandleMergeMARCandIHB () {
	handlerName = "HandleMergeMARCandIHB";
	try {
	    lbc = LocalByteConverter.getConverter("USM94");
	} catch (UnsupportedEncodingException e) {
	    System.out.println("HandleMergeMARCandIHB unable to find USM94 byte converter");
	}/* try .. catch */
	try {
	    lcc = LocalCharConverter.getConverter("USM94");
	} catch (UnsupportedEncodingException e) {
	    System.out.println("HandleMergeMARCandIHB unable to find USM94 char converter");
	}/* try .. catch */
        try {
	    ihbHandler = (HandleIHB)RecordHandler.getHandler("IHB");
	    ihbHandler.Input((FileInputStream)null);
        } catch (IOException e) {
	    System.out.println("HandleMergeMARCandIHB unable to initialize HandleIHB");
	} catch (UnrecognizedRecordHandlerException e) {
	    System.out.println("HandleMergeMARCandIHB unable to find HandleIHB");
	}/* try .. catch .. catch */
    }/* HandleMergeMARCandIHB */

    /**
     * Merge-join step: if the requested number is greater than the pending record's key, or
     * nothing is pending, records are read until a key reaches the number or the stream ends. For
     * example, with 120 pending, a request for 100 returns null and keeps 120 for a later call,
     * while a request for 130 reads past 120.
     */
    DataDir getHoldings(String oclcNum) throws Exception {
	int i = -1;
	int oclcInt = Integer.parseInt(oclcNum);
        if (holdingsRec != null) {
            // The key is the first child's text, parsed as an int.
            i = Integer.parseInt(holdingsRec.child().getString());
        }
        if (holdingsRec == null || oclcInt > i) {
            do {
                holdingsRec = ihbHandler.getNextRecord();
                if (holdingsRec == null) {
                    break;
                }
                i = Integer.parseInt(holdingsRec.child().getString());
            } while (i < oclcInt);
        }
        // If the stream ended during the loop, i still holds the last key read, which is below
        // oclcInt, so the result is null.
        if (i == oclcInt) {
            DataDir rec = holdingsRec;
            // Clearing the pending record consumes it, so it can never be attached to two MARC
            // records.
            holdingsRec = null;
            rec.fldid = 999;
            rec.asn1class = 2;
            // Drops the key child so only the holdings data is merged into the MARC tree.
            rec.child().delete();
            return rec;
        }
        return null;
    }

    public DataDir toDataDir (byte[] rec) throws CharConversionException,
                                                 MalformedRecordException {
	boolean done = false;
        DataDirTree dir = null;
        String oclcNum = null;
	DataDir tdir = null;/* DataDir returned by getHoldings */
	Exception e = null;
        while (done == false && rec != null) {
            dir = (DataDirTree)super.toDataDir(rec);
	    try {
	        // Takes characters 3 to 10 of field 1; "abc00012345" gives "00012345", which
	        // getHoldings parses as 12345.
	        oclcNum = dir.find(1).getString().substring(3,11);
		tdir = getHoldings(oclcNum);
		if (tdir != null) {
		    // Holdings are attached before filtering, so the filter sees the merged record.
		    dir.add(tdir);
		}/* if found matching holdings records */
	    } catch (Exception e2) {
		// Any failure while reading the number or the holdings prints the stack trace and the
		// partial holdings, then ends the process with status 99.
		e = e2;
		e.printStackTrace();
		System.out.println("tdir=\n"+tdir);
		System.exit(99);
		if (e instanceof NullPointerException) {
		    throw new MalformedRecordException("001 field not found");
		} else if (e instanceof NumberFormatException) {
		    throw new MalformedRecordException("Bad 001 field: "+dir.find(1).getString());
		/* else if .. NumberFormatException */} else {
		    throw new MalformedRecordException(e.getMessage());
		}/* if .. else if .. else */
	    }/* try .. catch */
            if (myRecordFilter != null) {
                if (myRecordFilter.isKeeper(dir) == true)
                    done = true;
                else {
                    try {
                        // A rejected record is replaced by the next raw record and the loop parses
                        // and merges again; a read error returns null.
                        rec = loadRecord();
                    } catch (IOException e3) {
                        return null;
                    }
                }
            } else
                done = true;
        }
	  return dir;
    }

    protected void readIniFile (IniFile inifile)
	throws IllegalParameterException,IOException,MissingParameterException {
	readIniFile(inifile, "HandleMergeMARCandIHB");
    }

    /**
     * initialize objects using properties from a section of an IniFile
     */
    protected void readIniFile(IniFile inifile,String section) throws IllegalParameterException,IOException,MissingParameterException {
	super.readIniFile(inifile,section);
        if (recordFilter != null) {
            // The filter moves into myRecordFilter, which toDataDir applies after merging; the
            // inherited field is left null.
            myRecordFilter = (DataDirFilter)recordFilter;
            recordFilter = null;
        }/* if */

	String ihbFileName = inifile.getValue(section,"ihbFileName");
	// Relies on ihbHandler having been created by the constructor.
	ihbHandler.Input(ihbFileName, inifile);
    }/* readIniFile */

}/* end class HandleMergeMARCandIHB */
