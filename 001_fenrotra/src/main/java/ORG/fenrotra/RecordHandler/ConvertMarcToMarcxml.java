/*
 * Converts binary records read by a RecordHandler into a MARCXML collection. The command-line
 * options pick the handler class, the input files, an optional ini file, the output file, the skip
 * and limit counts, and the flags. Each record loaded by the handler is turned into a DataDir
 * tree, and that tree is walked to write leader, controlfield, datafield and subfield elements.
 * Records that fail are counted and can be written raw to a bad-record file. When one input runs
 * out, the next -i file is opened. Any failure leaves exit code 16.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.ber.DataDirTree;
import ORG.fenrotra.pears.util.DBDesc;
import ORG.fenrotra.pears.util.RecordPosition;
import ORG.fenrotra.util.IniFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.CharConversionException;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

public class ConvertMarcToMarcxml
{
    static public void main(String[] args)
    {
	boolean countBadRecords = false;
	boolean debug = false;
	boolean ignoreRecoverableErrors = false;
	boolean makeRecords = false;
	boolean regressionTest = false;
	BufferedInputStream in = null;
	BufferedOutputStream badRecordFile = null;
	byte[] record = null;
	DBDesc dbdesc = null;
	IniFile inifile = null;
	int argOffset;
	int badRecs = 0;
	int i;
	int inputFileNumber = 0;
	int j;
	// Default record limit; -n replaces it, and bad records count against it only with -fc.
	int numRecs = 99999999;
	int returnCode = 0;
	int skipRecs = 0;
	PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out));
	RecordHandler rh;
	RecordPosition recordPosition = null;
	String badRecordFileName = null;
	String className = "USMARC";
	String iniFileName = null;
	String inputFileName = null;
	String outputFileName = null;
	Vector inputFileList = null;
	String usage = "usage: java ConvertMarcToMarcxml -i<inputFileName>\n\t[-d<dbdesc>] -o<outputFileName> [-n<numrecs>]\n\t[-s<skiprecs>]\n\t[-fcdimot]\n\twhere the flags are:\n\t\t-fc means count bad records as part of the <numrecs>\n\t\t-fd turns on debugging\n\t\t-fi means ignore recoverable errors\n\t\tnumrecs defaults to 99999999";
	
	char argType;
	
	System.out.println("\nArguments:");
	if (args.length == 0)
	{
	    System.out.println("\tnone!");
	    System.out.println(usage);
	    System.exit(16);
	}

	for (i = 0 ; i < args.length ; i++)
	{
	    if (args[i].charAt(0) == '-')
	    {
		// A two-character option such as "-n" followed by a token not starting with '-' takes that
		// token as its value (argOffset 0). Otherwise the value starts after the two option
		// characters, so "-n50" and "-n 50" both give 50.
		argType = args[i].length() > 1 ? args[i].charAt(1) : ' ';
		if (args[i].length() == 2 && i + 1 < args.length && args[i + 1].charAt(0) != '-')
		{
		    ++i;	// skip over the '-X' part
		    argOffset = 0;
		    System.out.println("\t-" + argType + args[i]);
		}
		else
		{
		    argOffset = 2;
		    System.out.println("\t" + args[i]);
		}
		switch (argType)
		{
		    case 'b':
			badRecordFileName = args[i].substring(argOffset);
			break;
		    case 'c':
			className = args[i].substring(argOffset);
			break;
		    case 'd':
			try
			{
			    inifile = new IniFile(args[i].substring(argOffset));
			    dbdesc = new DBDesc(inifile);
			}
			catch (Exception e)
			{
			    e.printStackTrace();
			    System.exit(16);
			}
			break;
		    case 'f':
			// Each letter after -f sets one switch; an unknown letter prints the usage but parsing
			// continues.
			for (j = argOffset ; j < args[i].length() ; j++)
			{
			    switch (args[i].charAt(j))
			    {
				case 'c': countBadRecords = true; break;
				case 'd': debug = true; break;
				case 'i': ignoreRecoverableErrors = true; break;
				case 'm': makeRecords = true; break;
				case 't': regressionTest = true; break;
				default:
				    System.out.println("unrecognized flag '-f" + args[i].charAt(j) + "'");
				    System.out.println(usage);
			    }
			}
			break;
		    case 'i': 
			// The first -i becomes the starting file. A second -i creates the list holding both
			// names, so element 0 of inputFileList is always the file opened first.
			if (inputFileName == null)
			    inputFileName = args[i].substring(argOffset);
			else
			{
			    if (inputFileList == null)
			    {
				inputFileList = new Vector();
				inputFileList.add(inputFileName);
				inputFileList.add(args[i].substring(argOffset)); 
			    }
			    else
			    {
				inputFileList.add(args[i].substring(argOffset)); 
			    }
			}
			break;
		    case 'n':
			// Integer.parseInt throws NumberFormatException on a non-numeric value, which is not
			// caught and ends the program.
			numRecs = Integer.parseInt(args[i].substring(argOffset));
			break;
		    case 'o': outputFileName = args[i].substring(argOffset); break;
		    case 's': skipRecs = Integer.parseInt(args[i].substring(argOffset)); break;
		    default:
			System.out.println(usage);
			System.exit(16);
		}
	    }
	    else
	    {
		System.out.println("\t" + args[i]);
		System.out.println(usage);
		System.exit(16);
	    }
	}
	if (inputFileName == null)
	{
	    System.out.println(usage);
	    System.exit(16);
	}
	
	try 
	{ 
	    // Without -o the XML goes to the console writer made above, in the platform default
	    // encoding; with -o it goes to a file encoded as UTF-8.
	    if (outputFileName != null)
		out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outputFileName), "UTF8")); 
	}
	catch (IOException e)
	{
	    e.printStackTrace();
	    System.exit(16);
	}
	try 
	{
	    if (badRecordFileName != null)
		badRecordFile = new BufferedOutputStream(new FileOutputStream(badRecordFileName)); 
	}
	catch (IOException e)
	{
	    e.printStackTrace();
	    System.exit(16);
	}

	try
	{
	    rh = RecordHandler.getHandler(className);
	}
	catch (UnrecognizedRecordHandlerException e)
	{
	    e.printStackTrace();
	    System.exit(16);
	    // Never reached, but the compiler does not know that System.exit stops, so rh needs a
	    // value here to count as definitely assigned.
	    rh = null;
	}
	if (ignoreRecoverableErrors)
	    if (!rh.setIgnoreRecoverableErrors(true))
	    {
		System.out.println("The chosen record handler has no recoverable errors");
		System.exit(16);
	    }
	try
	{
	    if (inifile != null)
		rh.Input(inputFileName, inifile);
	    else
		rh.Input(inputFileName);
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	    System.exit(16);
	}
	try
	{ // the primary use of this major try/catch/finally is to make sure that the output stream is always flushed
	
	// Skipped records are loaded and discarded; a malformed one still counts as skipped but marks
	// the run as failed.
	for (i = 0 ; i < skipRecs ; i++)
	{
	    if ((!regressionTest && i % 1000 == 0) || debug)
		System.out.print("skipping " + i + "\r");
	    try
	    {
		rh.loadRecord();
	    }
	    catch(MalformedRecordException e)
	    {
		System.out.println(e);
		returnCode = 16;
	    }
	}
	if (!regressionTest)
	    System.out.println();
	out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	out.println("<collection xmlns=\"http://www.loc.gov/MARC21/slim\">");
	// The loop ends when good records reach numRecs, since each bad record raises badRecs and lets
	// i run past numRecs. With numRecs 10 and 2 bad records the loop runs until i is 12; with -fc
	// the check below stops it at i 10.
	for (i = 0 ; i - badRecs < numRecs ; i++)
	{
	    long fileOffset = rh.numBytesRead;
	    if (countBadRecords && i >= numRecs)
		break;
	    if ((!regressionTest && i % 1000 == 0) || debug)
		System.out.print(i + "\r");
	    try
	    {
		record = rh.loadRecord();
	    }
	    catch (CharConversionException e)
	    {
		// Record numbers in messages add skipRecs, so they count from the start of the input.
		System.out.println("Error handling Record #" + (skipRecs + i));
		e.printStackTrace();
		badRecs++;
		returnCode = 16;
		continue;
	    }
	    catch (MalformedRecordException e)
	    {
		System.out.println("Error handling Record #" + (skipRecs + i));
		e.printStackTrace();
		badRecs++;
		returnCode = 16;
		continue;
	    }
	    // A null record ends the current input; with several -i files the next one is opened and
	    // the loop goes on, otherwise conversion stops.
	    if (record == null)
	    {
		if (inputFileList == null)
		    break;
		// inputFileNumber starts at 0, the file already open, so the first switch goes to element
		// 1.
		++inputFileNumber;
		if (inputFileNumber >= inputFileList.size())
		    break; // no more input files
		String inputname = (String)(inputFileList.elementAt(inputFileNumber));
		System.out.println("\nSwitching to file " + inputname);
		--i; // cancel the i++ in the (loop) increment clause
		try
		{
		    rh.Input(inputname, inifile);
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		    System.exit(16);
		}
	    }
	    else
	    {
		if (debug)
		    System.out.println(RecordHandler.byteArrayToString(record));
		DataDir dir;
		try { dir = rh.toDataDir(record); }
		catch (CharConversionException e)
		{
		    System.out.println("Error handling Record #" + (skipRecs + i) + ": " + e.getMessage());
		    if (debug)
		    {
			e.printStackTrace();
			System.out.println(RecordHandler.byteArrayToString(record));
		    }
		    if (badRecordFile != null)
		    {
			badRecordFile.write(record);
			badRecordFile.flush();
		    }
		    badRecs++;
		    returnCode = 16;
		    continue;
		}
		catch (MalformedRecordException e)
		{
		    // With a bad-record file, the raw bytes are saved and only the message is printed.
		    // Without one, the trace and the record are dumped, cut to the first 1000 bytes when
		    // the record has 10000 or more.
		    if (badRecordFile != null)
		    {
			System.out.println("Error handling Record #" + (skipRecs + i) + ": " + e.getMessage());
			badRecordFile.write(record);
			badRecordFile.flush();
		    }
		    else
		    {
			e.printStackTrace();
			if (record.length < 10000)
			    System.out.println(RecordHandler.byteArrayToString(record));
			else
			    System.out.println(RecordHandler.byteArrayToString(record, 0, 1000));
		    }
		    badRecs++;
		    returnCode = 16;
		    continue;
		}
		if (dir == null)
		{
		    System.out.println("Unable to make DataDir from Record #" + (skipRecs + i));
		    if (debug)
			System.out.println(RecordHandler.byteArrayToString(record));
		    if (badRecordFile != null)
		    {
			badRecordFile.write(record); badRecordFile.flush();
		    }	
		    badRecs++;
		    returnCode = 16;
		    continue;
		}
		if (debug)
		    System.out.println(dir);
		out.println("<record>");
		// Each top-level child becomes one element: a leaf with field id 0 is the leader, any
		// other leaf is a controlfield, and a child with its own children is a datafield.
		for (DataDir child = dir.child() ; child != null ; child = child.next())
		{
		    if (child.child() == null)
		    {
			if (child.fldid() == 0)
			{
			    out.print("  <leader>");
			    // The leader is taken as the first 24 raw bytes of the record, not from the
			    // DataDir node.
			    out.print(new String(record, 0, 24));
			    out.println("</leader>");
			}
			else
			{
			    out.print("  <controlfield tag=\"");
			    out.print(HandleUSMARC.intToString(child.fldid(), 3));
			    out.print("\">");
			    out.print(HandleSGML.encode(child.getUTFString()));
			    out.println("</controlfield>");
			}
		    }
		    else
		    {
			out.print("  <datafield tag=\"");
			// Tags below 100 are zero-padded to three digits, so 20 becomes "020"; larger tags
			// print as plain numbers.
			if (child.fldid() < 100)
			    out.print(HandleUSMARC.intToString(child.fldid(), 3));
			else
			    out.print(child.fldid());
			DataDir subfield = child.child();
			// A first subfield with id 0 holds the two indicator characters. They are written as
			// ind1 and ind2 and then stepped over so they are not also output as a subfield.
			if (subfield.fldid() == 0)
			{ // must deal with the indicators
			    String indicators = subfield.getUTFString();
			    out.print("\" ind1=\"");
			    out.print(indicators.charAt(0));
			    out.print("\" ind2=\"");
			    out.print(indicators.charAt(1));
			    subfield = subfield.next();
			}
			out.println("\">");
			for (;subfield != null ; subfield = subfield.next())
			{
			    out.print("    <subfield code=\"");
			    out.print((char)HandleMARC.fldid(subfield.fldid()));
			    out.print("\">");
			    out.print(HandleSGML.encode(subfield.getUTFString()));
			    out.println("</subfield>");
			}
			out.println("    </datafield>");
		    }
		}
		out.println("  </record>");
		out.flush();
		// Only DataDirTree instances are freed, and only after the record has been written and
		// flushed.
		if (dir instanceof DataDirTree)
		    DataDirTree.freeTree((DataDirTree)dir);
	    }
	}
	// Written only when the loop finishes. An IOException skips it, but the finally still closes
	// the output file or flushes the console.
	out.println("</collection>");

	}
	catch (EOFException e)
	{
	    e.printStackTrace();
	    returnCode = 16;
	}
	catch (IOException e)
	{
	    e.printStackTrace();
	    returnCode = 16;
	}
	finally
	{
	    // A file writer is closed; the console writer is only flushed, so System.out stays usable
	    // for the summary below.
	    try { if (outputFileName != null) out.close(); else out.flush(); } catch (Exception e) { e.printStackTrace(); }
	}
	
	if (!regressionTest)
	{
	    System.out.println(rh);
	    if (badRecs > 0) System.out.println(badRecs + " bad records skipped");
	}
	
	// Exits with 16 only when some step failed; a clean run returns normally.
	if (returnCode > 0)
	    System.exit(returnCode);
    }
}
