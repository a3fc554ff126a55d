package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.LocalByteConverter.LocalByteConverter;
import ORG.fenrotra.LocalCharConverter.LocalCharConverter;
import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.ber.DataDirTree;
import ORG.fenrotra.pears.util.DBDesc;
import ORG.fenrotra.pears.util.ExtractedTerm;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.pears.util.RecordIndexer;
import ORG.fenrotra.pears.util.RecordOffsetIndex;
import ORG.fenrotra.pears.util.RecordPosition;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.CharConversionException;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import sun.io.ByteToCharConverter;
import sun.io.CharToByteConverter;

public abstract class RecordHandler
{

	public static final int DELETE = 16383;

	//------------------
	// Protected members
	//------------------

	// A few of these are really intended to be private, but I want them to
	// be accessible for the sake of subclasses; hence, they are protected
	// instead.
	//
	// Things that are public should have access methods.
	// Things that are protected may have access methods.
	// All protected Objects should be initted to null.
	// All protected boolean should be initted to 'false'.
	// All protected ints should be initted to 0.
   
	// flags 
	// --their defaults may be overridden by subclass constructor

	/**
	 * When the input file is gzipped, set this to true
	 */
	protected boolean gzipped = false;

	/**
	 * The default is to fail when we run into a recoverable error
	 */
	protected boolean ignoreRecoverableErrors = false;

	/**
	 * Has a <code>DataDirFilter</code> been instantiated?
	 */
	protected boolean isDataDirFilter = false;

	/**
	 * Do we want to convert records to UTF-8? The default is no. 
	 */
	protected boolean makingUnicode = false;

	/**
	 * The Native8ToCharConverter
	 */
	protected ByteToCharConverter btcc = null;	

	/**
	 * The CharToNative8Converter
	 */
	protected CharToByteConverter ctbc = null;	

	/**
	 * The input stream of raw records
	 */
	protected InputStream input;		

	/**
	 * Current count of total number of bytes read
	 */
	protected long numBytesRead = 0;

	/**
	 * Total number of garbage bytes read
	 */
	protected int numGarbageBytesRead = 0;

	/**
	 * Total number of records converted
	 */
	protected int numRecordsConverted = 0;

	/**
	 * How many records have we made?
	 */
	protected int numRecordsMade = 0;

	/**
	 * Total number of records read
	 */
	protected int numRecordsRead = 0;

	/**
	 * Total number of records skipped
	 */
	protected int numRecordsSkipped = 0;

	/**
	 * fldid for root nodes of <code>DataDir</code>
	 */
	protected int rootNodeFldid = 0;					  

	/**
	 * The LocalByteConverter
	 */
	protected LocalByteConverter lbc = null;	// the LocalByteConverter
  
	/**
	 * The LocalToUnicodeConverter
	 */
	protected LocalCharConverter lcc = null;	// the LocalCharConverter

	/**
	 * The length of the file to be read (may not apply to all subclasses)
	 */
	protected long fileLength = 0;				

	/**
	 * A record filter
	 */
	protected RecordFilter recordFilter = null;
	
	/**
	 * The handler name
	 * Remember to change this! or at least initialize it
	 */
	protected String handlerName = "<RecordHandler unspecified>";			

	/**
	 * The name of the input file
	 */
	protected String inputFileName = "unspecified";	 

	//-------------------
	// Overridable methods
	//-------------------

	/**
	 * Does input have more data?
	 */
	public boolean hasMoreData ()
	{
		if (input == null)
		{
			return false;
		}

		try
		{
			// The stream counts as exhausted as soon as available() reports nothing readable
			// without blocking, and any IOException also counts as no more data.
			return input.available() > 0;
		}
		catch (IOException ioe)
		{
			return false;
		}
	}

	/**
	 * Load the next record as a byte array.
	 * @return byte[] : the next record -- null when EOF
	 */
	public abstract byte[] loadRecord ()
	throws EOFException, IOException, MalformedRecordException;

	/**
	 * Load the next record into
	 * @param rd : the RecordData to fill
	 * @return byte[] : the record String -- null when EOF
	 */
	public byte[] loadRecord (RecordData rd) 
	throws EOFException, IOException, MalformedRecordException
	{
		// The RecordData is cleared before loading, so no state from the previous record survives
		// into this one.
		rd.reset();
		return loadRecord();
	}

 	/** 
	 * @param rcd : a record byte array to convert
	 * @return DataDir : the record in DataDir form
	 */
	abstract public DataDir toDataDir (byte[] rcd) 
	throws CharConversionException, MalformedRecordException;

 	/** 
	 * @param rcd : a record byte array to convert
	 * @param rd : the RecordData 
	 * @return DataDir : the record in DataDir form
	 */
	public DataDir toDataDir (byte[] rcd, RecordData rd) 
	throws CharConversionException, MalformedRecordException
	{
		return toDataDir(rcd);
	}

	/**
 	 * This method should be overridden by implementations that can 
	 * produce records from DataDirs. 
	 * The default version returns null.
	 * @return byte[] the record ready for a call to the OCLCRecord constructor.
	 * @exception MalformedRecordException if the DataDir data is not well-formed.
	 */
	public byte[] fromDataDir (DataDir dd) 
	throws MalformedRecordException
	{ 
 		return null;
	}

	//-------------
	// Input methods
	//-------------

	/**
	 * Prepare to read a new input file
	 * @param fn : input filename
     * @exception IOException  If an input or output exception occurred
 	 */
	public void Input (String fn) 
	throws IOException, UnsupportedEncodingException
	{
		InputStream inp = null;
		
		// A null name opens nothing and leaves any earlier input stream in place. main uses this
		// to apply IniFile settings alone when it reads BER input itself.
		if (fn != null) // it's ok if neither name or stream is available, right?
		{
			/*
			 * Get InputStream for input file from filename
			 * This code is in Input() rather than in loadRecord
			 * so we will be able to easily load multiple conjoined
			 * files from a list of filenames or from an InputDvice.
			 */
			inputFileName = fn;
			File inpFile = new File(fn); 
			// This is the size on disk, so for gzipped input it is the compressed length, not the
			// number of bytes loadRecord will see. A nonexistent file gives 0 here, and the
			// FileInputStream constructor then throws.
			fileLength = inpFile.length();
			inp = new FileInputStream(inpFile);
		}
		
		Input(inp);
	}
	
	/**
	 * Prepare to read from an InputStream
	 * @param inp : input stream
     * @exception IOException  If an input or output exception occurred
	 */
	public void Input (InputStream inp) 
	throws IOException, UnsupportedEncodingException
	{
		// A null stream keeps the current input rather than clearing it.
		if (inp != null) // it's ok if neither name nor stream is available, right?
		{
			/*
			 * Wrap a Buffered(Input)Stream around it.
			 * This code is in Input() rather than in loadRecord
			 * so we will be able to easily load multiple conjoined
			 * files from a list of filenames or from an InputDvice.
			 */
			if (input != null)
			{
				input.close();
			}
			input = new BufferedInputStream(inp);
		}
 
		if (gzipped) // check for gzipped input file
		{
			if (input != null)
			{
				// The gzip wrapper goes on top of the buffered stream, so decompression reads from
				// the buffer. The gzipped flag must already be set when Input runs. The IniFile
				// overloads do this by calling readIniFile first.
				input = new GZIPInputStream(input); // wrap gzip around stream
			}
		}	
	}


	/**
	 * Prepare to read a new input file and initialize it.
	 * You can override this to wire in a HTTP adapter, a zip adapter, a LZW 
	 * adapter, or adapters for some other input medium.
	 * Remember to call this method in your overridden version - then Input
	 * in your version just needs to do the relevant wrapping of InputStreams
	 * @param fn : input filename
	 * @param ini : IniFile
     * @exception IOException  If an input or output exception occurred
     * @exception IllegalParameterException
     * @exception MissingParameterException
     * @exception UnsupportedEncodingException
	 */
	public void Input (String fn, IniFile ini)
	throws IllegalParameterException, IOException, MissingParameterException, UnsupportedEncodingException
	{
		if (ini != null)
		{
			// readIniFile must run before Input(fn), because it sets gzipped and the converters
			// that the stream wrapping and the later conversions depend on.
			readIniFile(ini);
		}
		// call Input with filename as usual
		Input(fn);
	}

	/**
	 * Prepare to read from an InputStream and initialize it.
	 * You can override this to wire in a HTTP adapter, a zip adapter, a LZW 
	 * adapter, or adapters for some other input medium.
	 * Remember to call this method in your overridden version - then Input
	 * in your version just needs to do the relevant wrapping of InputStreams
	 * @param inp : input stream
	 * @param ini : IniFile
     * @exception IOException  If an input or output exception occurred
     * @exception MissingParameterException  Missing needed parameter
     * @exception IllegalParameterException  Illegal value for parameter
	 */
	public void Input (InputStream inp, IniFile ini) 
		throws IllegalParameterException, IOException, MissingParameterException
	{
		if (ini != null)
		{
			// As with the filename overload, settings are read first so that gzipped is in effect
			// when Input(inp) wraps the stream.
			readIniFile(ini);
		}
		// call Input with the stream as usual
		Input(inp);
	}

 
	/**
	 * We'd like to be able to get each record as a byte array and a DataDir.
	 * @return DataDir
     * @exception IOException  If an input or output exception occurred
     * @exception EOFException  End of input file
     * @exception CharConversionException  Unrecoverable Conversion problem
	 */
	public DataDir getNextRecord ()
    throws CharConversionException, EOFException, IOException, MalformedRecordException
	{
		byte[] rcd = loadRecord();

		// A null from loadRecord means end of input and is passed through as null without
		// conversion.
		return rcd == null ? null : toDataDir(rcd);
	}

	/**
	 * We'd like to be able to get each record as a byte array and a DataDir.
	 * @return DataDir
     * @exception IOException  If an input or output exception occurred
     * @exception EOFException  End of input file
     * @exception CharConversionException  Unrecoverable Conversion problem
	 */
	public DataDir getNextRecord (RecordData rd)
    throws CharConversionException, EOFException, IOException, MalformedRecordException
	{
		// The reset comes first, so at end of input the caller gets null and an emptied
		// RecordData.
		rd.reset();
		byte[] rcd = loadRecord(rd);
		if (rcd == null)
		{
			return null;
		}
		// The DataDir is kept in rd.dir as well as returned, so callers may use either.
		rd.dir = toDataDir(rcd, rd);
		return rd.dir;
	}

	//--------------
	// Stats methods
	//--------------

	/**
	 * Return the ID of the last record.
	 * The default version returns 0.
	 *
	 * @return int
	 */
	public int getLastRecordID()
	{
 		return 0;
	}

	/**
	 * Return the number of bytes read since Input was called.
	 * This method can be over-ridden by subclasses, but probably should not be.
	 *
	 * @return long The number of bytes read so far.
	 */
	public long getNumBytesRead()
	{
		return numBytesRead;
	}

	/**
	 * Return the number of garbage bytes read since Input was called.
	 * This method can be over-ridden by subclasses, but probably should not be
	 *
	 * @return int The number of garbage bytes read so far.
	 */
	public int getNumGarbageBytesRead()
	{
		return numGarbageBytesRead;
	}

	/**
	 * Return the total number of records converted so far
	 * This method can be over-ridden by subclasses, but probably should not be
	 *
	 * @return the total number of records converted so far
	 */
	public int getNumRecordsConverted()
	{
		return numRecordsConverted;
	}

	/**
	 * Return the total number of records made so far
	 * This method can be over-ridden by subclasses, but probably should not be
	 *
	 * @return the total number of records made so far
	 */
	public int getNumRecordsMade()
	{
		return numRecordsMade;
	}

	/**
	 * Return the total number of records read so far
	 * This method can be over-ridden by subclasses, but probably should not be
	 *
	 * @return the total number of records read so far
	 */
	public int getNumRecordsRead()
	{
		return numRecordsRead;
	}

	/**
	 * Return the total number of records skipped so far
	 * This method can be over-ridden by subclasses, but probably should not be
	 *
	 * @return the total number of records skipped so far
	 */
	public int getNumRecordsSkipped()
	{
		return numRecordsSkipped;
	}

	/**
	 * Return a String with the handler name, filter class name, and stat values
	 * @return String
	 */
	public abstract String toString();

	/**
	 * How much of the input has been processed, in percent.
	 * The default version returns 0.
	 * @return int
	 */
	public int percentDone()
	{
		return 0;
	}

	/**
	 * Can this RecordHandler make records?
	 * @return boolean
	 */
	public boolean makesRecords()
	{
		return false;
	}

	//-------------
	// Other stuff
	//-------------

	/**
	 * Close generic InputStream
	 * This is the default version; subclasses should 
	 * override this if they need to do anything special
	 * @throws IOException
	 */
	public void close() throws IOException
	{
		// no action
	}

	/**
	 * Given a dataDir record, a RecordIndexer and a search term, return the accessionNumber
	 * @return accessionNumber
	 */
	public static String getAccessionNumber(DataDir dd, RecordIndexer ri, Hashtable accessionTerms, int recID)
	throws MalformedRecordException
	{
		// The indexer is cleared first so that terms left from the previous record cannot be
		// counted as this record's accession number.
		ri.clear();
		ri.QuickIndexRecord(dd, accessionTerms);
		Hashtable accessionNumber = ri.getIndexTerms(recID);
		if (accessionNumber == null || accessionNumber.size() == 0)
		{
			throw new MalformedRecordException("Record didn't have an accessionNumber!");
		}
		// Exactly one extracted term is accepted. Zero or several both make the record malformed,
		// and the terms found are printed before the exception.
		if (accessionNumber.size() != 1)
		{
			System.out.println(accessionNumber);
			throw new MalformedRecordException("Record had more than one accessionNumber!");
		}
		// The table holds exactly one entry here, so the first element is the only one.
		return ((ExtractedTerm)accessionNumber.elements().nextElement()).term.toStringVar();
	}


	/**
	 * A readable dump of a record; the same as Util.byteArrayToString.
	 */
	public static String byteArrayToString(byte[] b)
	{
		return Util.byteArrayToString(b);
	}

	/**
	 * A readable dump of len bytes of a record from off; the same as Util.byteArrayToString.
	 */
	public static String byteArrayToString(byte[] b, int off, int len)
	{
		return Util.byteArrayToString(b, off, len);
	}

	/**
	 * Return an instance of the RecordHandler named by the classname parameter
	 * The value may be a full dotted class name, or a short name that is appended
	 * to the ORG.fenrotra.RecordHandler.Handle prefix to form a full name.
	 * The caller is responsible to recast the returned value to the specific type needed.
	 * Throws UnrecognizedRecordHandlerException if the name is invalid
	 * or the class can't be instantiated
	 * @param className
	 * @return RecordHandler instance
	 */
	public static RecordHandler getHandler(String className) 
	throws UnrecognizedRecordHandlerException
	{
		className = getHandlerClassName(className);
		Class handlerClass = null;
		try
		{
			handlerClass = Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			throw (new UnrecognizedRecordHandlerException(className));
		}
		try
		{
			// newInstance needs an accessible no-argument constructor. Every way the class can
			// fail to load or instantiate is reported as the same
			// UnrecognizedRecordHandlerException.
			return (RecordHandler) handlerClass.newInstance();
		}
		catch (InstantiationException ex)
		{
			throw (new UnrecognizedRecordHandlerException(className));
		}
		catch (IllegalAccessException ex)
		{
			throw (new UnrecognizedRecordHandlerException(className));
		}
	}

	/**
	 * Convert input String to full classname if it doesn't already look like one
	 * @param className
	 * @return full classname for the handler
	 */
	private static String getHandlerClassName(String className) 
	{
		// Only a name with no dot gets the prefix. For example, "Foo" becomes
		// "ORG.fenrotra.RecordHandler.HandleFoo", while any dotted name is used as given.
		if (className.indexOf('.') < 0)
		{
			className = "ORG.fenrotra.RecordHandler.Handle" + className;
		}
		return className;
	}

	static final boolean MakeMain = true;

	/**
	 * Test driver: reads records with the chosen RecordHandler and optionally
	 * writes BER records, raw records, rejected records or an offset index.
	 */
	public static void main (String[] args)
	{
		int countBadRecords = 0;
		int debug = 0;
		int ignoreErrors = 0;
		int berInput = 0;
		int makeIndex = 0;
		int makeRecords = 0;
		int regressionTest = 0;
		BufferedInputStream bb = null;
		BufferedOutputStream errorFile = null;
		BufferedOutputStream outFile = null;
		BufferedOutputStream gFile = null;
		byte[] rec = null;
		DBDesc dbDesc = null;
		DataDir dd = null;
		IniFile ini = null;
		int badRecords = 0;
		int fileIndex = 0;
		int maxRecs = 99999999;
		int retcode = 0;
		int skipRecs = 0;
		RecordPosition rp = null;
		String errorFN = null;
		String handlerArg = null;
		String inputArg = null;
		String indexArg = null;
		String outArg = null;
		Vector inputFNs = null;
		String usage = 
		  "usage: java RecordHandler -cRecordHandlerClass -i<inputFileName>\n"+
			"\t[-d<dbdesc>] [-o<outputFileName>] [-n<numrecs>]\n"+
			"\t[-r<rawrecordFileName>] [-s<skiprecs>] [-g<fclFileName>]\n"+
			"\t[-fbcdimot]\n"+
			"\twhere the flags are:\n"+
			"\t\t-fb means that the input is BER records\n"+
			"\t\t\t(for trying out the record producer)\n"+
			"\t\t-fc means count bad records as part of the <numrecs>\n"+
			"\t\t-fd turns on debugging\n"+
			"\t\t-fi means ignore recoverable errors\n"+
			"\t\t-fm makes RecordHandler produce input records\n"+
			"\t\t-fo makes RecordHandler produce an OffsetIndex file\n"+
			"\t\t-ft means that we are running a regression test\n"+
			"\t\tnumrecs defaults to 99999999";
		   
		System.out.println("\nArguments:");

		if (args.length == 0)
		{
			System.out.println("\tnone!");
			System.out.println(usage);
			System.exit(16);
		}

		for (int i=0; i < args.length; ++i)
		{
			if (args[i].charAt(0) == '-')
			{
				char k = args[i].length() > 1 ? args[i].charAt(1) : ' ';
				// A value is either attached ("-cFoo", read from index 2) or, for a bare
				// two-character flag, taken whole from the next argument ("-c Foo", read from
				// index 0). That next argument must not itself start with '-'.
				int j = 2; // assume next char after the flag is part of the arg
				if (args[i].length() == 2 // just a single char flag
					 &&
 					 (i+1) < args.length // not at the end of the input
					 &&
					 args[i+1].charAt(0) != '-') // and no flag in the next entry
				{
					// an odd style, but we'll allow the argument to be separated
					// from the flag by a blank
					//
					++i; // go get the next arg, too
					j = 0; // the entire next arg is the file name (demand that the '-' NOT be there)

					System.out.println("\t-" + k + args[i]);
				}
				else
				{
					System.out.println("\t" + args[i]);
				}

				switch(k)
				{

					case 'b':
						// file for records that could not be converted
						errorFN = args[i].substring(j);
						break;

					case 'c':
						// the RecordHandler class to use
						handlerArg = args[i].substring(j);
						break;

					case 'd':
						// we need a dbdesc so we can get a record munger and/or recordIndexer
						try
						{
							ini = new IniFile(args[i].substring(j));
							dbDesc = new DBDesc(ini);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							System.exit(16);
						}
						break;

					case 'f':
						// a flag substring
						for (int f=j; f < args[i].length(); ++f)
						{
							switch(args[i].charAt(f))
							{
								case 'b':
									// The input file --however it got this way-- is already BER
									berInput = 1; 
									break;

								case 'c':
									// Count bad records as part of maxRecs
									countBadRecords = 1; 
									break;

								case 'd':
									// turn on debugging
									debug = 1; 
									break;

								case 'i':
									// turn on error ignoring
									ignoreErrors = 1; 
									break;

								case 'm':
									// produce input records
									makeRecords = 1; 
									break;

								case 'o':
									// produce a RecordOffsetIndex file from the original file
									makeIndex = 1; 
									break;

								case 't':
									// turn on regression testing
									regressionTest = 1; 
									break;

								default:
									 System.out.println("unrecognized flag '-f" + args[i].charAt(f) + "'");
									 System.out.println(usage);
									 break;
							}
						}
						break;

					case 'g':
						// accepted but not used
						args[i].substring(j);
						break;

					case 'i':
						// The first -i goes into inputArg and is the file opened first. A second
						// -i creates the list holding both names, so index 0 of the list is the
						// file already opened and switching starts at index 1.
						if (inputArg == null)
						{
							inputArg = args[i].substring(j);
						}
						else if (inputFNs == null)
						{
							inputFNs = new Vector();
							inputFNs.add(inputArg);
							inputFNs.add(args[i].substring(j));
						}
						else
						{
							inputFNs.add(args[i].substring(j));
						}
						break;

					case 'n':
						maxRecs = Integer.parseInt(args[i].substring(j));
						break;

					case 'o':
						outArg = args[i].substring(j);
						break;

					case 'r':
						indexArg = args[i].substring(j);
						break;

					case 's':
						skipRecs = Integer.parseInt(args[i].substring(j));
						break;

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

		if (handlerArg == null || inputArg == null)
		{
			System.out.println(usage);
			System.exit(16);
		}

		try
		{
			// With -fo the -o name is the RecordOffsetIndex file opened later, so no plain output
			// stream is made for it. For that reason outFile and ldx are never both set.
			if (outArg != null && makeIndex == 0)
			{
				// the output file is for writing normal results --if there are any
				outFile =
					 new BufferedOutputStream(
							 new FileOutputStream(outArg));
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			System.exit(16);
		}

		try
		{
			if (indexArg != null)
			{
				// an optional file for writing raw records
				gFile =
					 new BufferedOutputStream(
							 new FileOutputStream(indexArg));
			}

			if (errorFN != null)
			{
				// an optional file for writing records that could not be converted
                errorFile = 
				     new BufferedOutputStream(
				     new FileOutputStream(errorFN));
			}
		}
		catch (IOException ex)
        {
			ex.printStackTrace();
            System.exit(16);
        }

			
		RecordHandler recordHandler = null;
		try
		{
			recordHandler = getHandler(handlerArg); 
		}
		catch (UnrecognizedRecordHandlerException ex)
		{
			ex.printStackTrace();
			System.exit(16);
		}

	  if (ignoreErrors != 0)
	  {
		// The base class always returns true. A subclass returns false to say it has no
		// recoverable errors, and the run then stops.
		if (! recordHandler.setIgnoreRecoverableErrors(true))
		{
			  System.out.println("The chosen record handler has no recoverable errors");
			  System.exit(16);
		  }
	  }

		try
		{
			if (berInput != 0)
			{
				// The input file --however it got this way-- is BER
				FileInputStream f = new FileInputStream(new File(inputArg));
				bb = new BufferedInputStream(f);

				if (ini != null)
				{
					// In BER mode the records come straight from bb. The handler is given only the
					// IniFile settings and never opens the input file.
					recordHandler.Input((String)null, ini); // pick up gzipped and filters
				}
			}
			else if (ini != null)
			{
				recordHandler.Input(inputArg, ini); // pick up gzipped and filters
			}
			else
			{
				recordHandler.Input(inputArg);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.exit(16);
		}

		Hashtable an = null;
		int recID = -1;
		RecordOffsetIndex ldx = null;
		RecordIndexer ri = null;
		if (makeIndex != 0)
		{
			// -fo needs a -d dbdesc, since dbDesc is read here. A negative recordIDIndex means no
			// accession number index is defined.
			recID = dbDesc.recordIDIndex; 
			rp = new RecordPosition();
			if (recID < 0)
			{
				System.out.println("No accession number index defined in dbdesc");
				System.exit(16);
			}

			// The term table maps the accession index id to itself. That is the single index
			// getAccessionNumber asks the indexer to extract.
			Integer i = new Integer(recID);
			an = new Hashtable();
			an.put(i, i);
			try
			{
				ri = new RecordIndexer(dbDesc, null);
				ldx = new RecordOffsetIndex(outArg);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return;
			}
		}

		try
		{
			// Skipped records are still read and parsed, so any handler counters that loadRecord
			// keeps include them. A malformed skipped record sets the return code and skipping
			// continues.
			for (int i=0; i < skipRecs; ++i)
			{
				// Progress is printed every 1000 records, or for every record when debugging. It
				// is not printed during regression tests, so their output stays stable.
				if ((regressionTest == 0  && (i % 1000) == 0) || debug != 0)
				{
					System.out.print(
  					  "skipping " + i + "\r");
				}

				if (berInput != 0)
				{
					new BerString(bb);
				}
				else
				{
					try
					{
						recordHandler.loadRecord();
					}
					catch (MalformedRecordException ex)
					{
						System.out.println(ex);
						retcode = 16;
					}
				}
			}
			
			if (regressionTest == 0)
			{
				System.out.println();
			}
			
			// Bad records are not counted toward maxRecs. For example, with -n10 and 3 bad records
			// the loop runs until n reaches 13. With -fc, the check below stops at n == maxRecs
			// regardless.
			for (int n = 0; (n - badRecords) < maxRecs; ++n)
			{
				if (countBadRecords != 0)
				{
					if (n >= maxRecs)
					{
						break;
					}
				}

				if ((regressionTest == 0 && (n % 1000) == 0) || debug != 0)
				{
					System.out.print(n + "\r");
				}
				// these next make global assumptions -- beware!
 				if (berInput != 0)
 				{
 					BerString bs = new BerString(bb);
 					if (bs == null)
   					break;

					// The end of BER input comes as an EOFException from BerString and is handled
					// after the loop.
					dd = new DataDir(bs);
				}
				else 
				{
					try
					{
						rec = recordHandler.loadRecord();
					}
                    catch (CharConversionException ccex)
                    {
		              System.out.println("Error handling Record #"+(skipRecs+n));
					  ccex.printStackTrace();
					  ++badRecords;
					  retcode = 16;
					  continue;
                    }
                    catch (MalformedRecordException ex)
                    {
		              System.out.println("Error handling Record #"+(skipRecs+n));
					  ex.printStackTrace();
					  ++badRecords;
					  retcode = 16;
					  continue;
                    }

					if (rec == null) // no more records in this file?
                    {
						if (inputFNs != null) // are there more?
						{
							++fileIndex;
							if (fileIndex < inputFNs.size()) // some more to do? if so, switch 
							{
								String fn = (String)inputFNs.elementAt(fileIndex);
								System.out.println("\nSwitching to file " + fn);
								try
								{
									recordHandler.Input(fn, ini);
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
									System.exit(16);
								}
								// Switching files produces no record, so n is stepped back to keep
								// the record numbering and the maxRecs count unchanged.
								--n;
								continue;
							}
						}
                        break;
                    }
						 
                    if (debug != 0)
					{
                        System.out.println(Util.byteArrayToString(rec));
                    }

					// With -r every record is written raw and conversion is skipped entirely. No
					// DataDir, output record or index entry is made in this mode.
					if (gFile != null)
					{
                        // we want transparent records rather than DataDirs
					    gFile.write(rec);
						// Each write is flushed at once. The raw and error files are written this
						// way throughout.
						gFile.flush();
						continue;
					}

					try
					{
						dd = recordHandler.toDataDir(rec);
					}
                    catch (CharConversionException ex)
                    {
		                System.out.println("Error handling Record #"+(skipRecs+n)+ ": " +ex.getMessage());
					    if (debug != 0)
						{
							ex.printStackTrace();
							System.out.println(Util.byteArrayToString(rec));
					    }

					    if (errorFile != null)
                        {
                            // we want transparent records rather than DataDirs
					        errorFile.write(rec);
						    errorFile.flush();
					    }

					    ++badRecords;
					    retcode = 16;
					    continue;
					}
					catch (MalformedRecordException ex)
					{
						// Without an error file the stack trace and record bytes go to the console
						// instead. The record is still counted as bad either way.
						if (errorFile != null)
                        {
		                    System.out.println("Error handling Record #"+(skipRecs+n)+ ": " +ex.getMessage());
                            // we want transparent records rather than DataDirs
					        errorFile.write(rec);
						    errorFile.flush();
					    }
						else
						{
							ex.printStackTrace();
							// A record of 10000 bytes or more is dumped only as its first 1000
							// bytes, which keeps the console output bounded.
							if ( rec.length < 10000) {
								System.out.println(Util.byteArrayToString(rec));
							} else {
								System.out.println(Util.byteArrayToString(rec, 0, 1000));
							}
						}

					    ++badRecords;
					    retcode = 16;
					    continue;
					}

					if (dd == null)
					{	
		                System.out.println("Unable to make DataDir from Record #"+(skipRecs+n));
						if (debug != 0)
						{
							System.out.println(Util.byteArrayToString(rec));
						}
					    if (errorFile != null)
                        {
					        errorFile.write(rec);
						    errorFile.flush();
					    }
					    ++badRecords;
					    retcode = 16;
					    continue;
					}
				}

				if (debug != 0)
				{
					System.out.println(dd);
				}


				if (outFile != null)
				{
					// -fm round-trips the DataDir back to the handler's own record format.
					// Otherwise the DataDir is written as BER, passing first through the dbdesc
					// record modifier if one is defined.
					if (makeRecords != 0)
					{
						try
						{
							rec = recordHandler.fromDataDir(dd);
							if (rec == null)
							{
								throw new MalformedRecordException("Record handler produced no record");
							}
							outFile.write(rec);
							outFile.flush();
						}
						catch (MalformedRecordException ex)
						{
							ex.printStackTrace();
							System.out.println(dd); 
							retcode = 16;
						}
					}
					else
					{
						BerString bs;
	
						if (dbDesc != null && dbDesc.recordModifier != null)
						{
							try
							{
								bs = new BerString(dbDesc.recordModifier.modify(dd));
							}
							catch (MalformedRecordException ex)
							{
		                        System.out.println("Error handling Record #"+(skipRecs+n));
								ex.printStackTrace();
								System.out.println(Util.byteArrayToString(rec));
							    ++badRecords;
							    retcode = 16;
							    continue;
							}
						}
						else
						{
							bs = new BerString(dd);
						}

						outFile.write(bs.record());
						outFile.flush();
					}
				}
				else if (ldx != null)
				{
					try
					{
						String s = getAccessionNumber(dd, ri, an, recID);
						// The index entry holds the record's start offset and its length in the
						// input, keyed by the accession number. A failure on one record sets the
						// return code but does not stop the run.
						rp.reset(recordHandler.numBytesRead - rec.length, rec.length);
						ldx.put(s, rp.getByteArray());
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						System.out.println(dd);
						retcode = 16;
					}
				}

				// A DataDirTree is released explicitly after each record, before the next one is
				// read.
				if (dd instanceof DataDirTree)
				{
					// this needs to recurse back up, clearing
					// all the DataDirTree leaves as it goes
					((DataDirTree)dd).freeTree((DataDirTree)dd);
				}
			}
		}
		catch (EOFException ex)
    {
				// In BER mode an EOFException is the normal end of input. It is reported as an
				// error only for handler input.
				if (berInput == 0)
				{
                    ex.printStackTrace(); // EOF is expected at the end of BER input
					retcode = 16;
				}
    }
		catch (IOException ex)
    {
			ex.printStackTrace();
			retcode = 16;
    }
		finally
    {
			try
			{
				if (outFile != null)
					outFile.close();

				if (gFile != null)
					gFile.close();

				if (errorFile != null)
					errorFile.close();

				if (bb != null)
					bb.close();

			    if (ldx != null)
			    {
				    // Committing before closing lets the offset index keep the entries put during
				    // the run.
				    ldx.commit();
				    ldx.close();
			    }
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
    }
		
		if (regressionTest == 0)
		{
		  // do a knarly toString  so we know what was there
  		System.out.println(recordHandler);

  		if (badRecords > 0)
  		{
  			System.out.println(badRecords + " bad records skipped");
  		}
    }

		// The process exits with the error code only when something failed. Otherwise main just
		// returns.
		if (retcode > 0)
		{
			System.exit(retcode);
		}
	}

	/**
	 * Set ignore recoverable errors
	 * @param flag 
	 */
	public boolean setIgnoreRecoverableErrors(boolean flag)
	{
		ignoreRecoverableErrors = flag;
		// The flag reaches only the converters already loaded. readIniFile sets it again after
		// loading converters, so that order has to be kept.
		if (lbc != null)
		{
			lbc.setIgnoreRecoverableErrors(flag);
		}
		if (lcc != null)
		{
			lcc.setIgnoreRecoverableErrors(flag);
		}
		// The base class accepts the setting unconditionally. main treats false as meaning the
		// handler has no recoverable errors.
		return true;

	}

	/**
	 * Load an appropriate RecordFilter.
	 * Looks in the given stanza for the "filterClass" entry.
	 * If the named filter is a DataDirFilter, sets isDataDirFilter to true.
	 * @param inp - the IniFile
	 * @param stanza - the stanza to use (i.e.; "XXXRecordHandler"
	 * @return RecordFilter
     * @exception UnrecognizedRecordFilterException
	 */
	public RecordFilter getRecordFilter (IniFile inp, String stanza) 
	throws IllegalParameterException, MissingParameterException, UnrecognizedRecordFilterException 
	{
		if (inp == null)
		{
			return null; // no filter
		}
		// A null IniFile or a missing filterClass entry returns null and leaves the recordFilter
		// field unchanged here. readIniFile still assigns that null to the field.
		String classname = inp.getStringValue(stanza, "filterClass", null);
		if (classname == null)
		{
			return null; // no filter
		}
		Class handlerClass = null;
		try
		{
			handlerClass = Class.forName(classname);
		}
		catch (ClassNotFoundException ex)
		{
			throw (new UnrecognizedRecordFilterException(classname));
		}
		try
		{
			recordFilter = (RecordFilter) handlerClass.newInstance();
		}
		catch (InstantiationException ex)
		{
			throw (new UnrecognizedRecordFilterException(classname));
		}
		catch (IllegalAccessException ex)
		{
			throw (new UnrecognizedRecordFilterException(classname));
		}
		// The DataDirFilter flag is set before Init, so it is already true even if Init throws.
		if (recordFilter instanceof DataDirFilter)
		{
			isDataDirFilter = true;
		}
		recordFilter.Init(inp);
		return recordFilter;
	}
	
	/**
	 * Load the converters.
	 * Looks in the [stanza] for the LocalByteConverter, LocalCharConverter, 
	 * ByteConverter, and CharConverter entries.
	 * @param inp - the IniFile
	 * @exception UnsupportedEncodingException
	 */
	public void loadConverters (IniFile inp, String stanza) 
	throws UnsupportedEncodingException 
	{
		if (inp == null)
		{
			return;
		}
		String cn = inp.getStringValue(stanza, "LocalByteConverter", null);
		if (cn != null)
		{
			lbc = LocalByteConverter.getConverter(cn);
		}
		cn = inp.getStringValue(stanza, "LocalCharConverter", null);
		if (cn != null)
		{
			lcc = LocalCharConverter.getConverter(cn);
		}
		// parameterizable converters
		cn = inp.getStringValue(stanza, "ByteConverter", null);
		if (cn != null)
		{
			// With no ByteConverter entry the platform default is used, so btcc is always set once
			// an IniFile is given. ctbc, by contrast, is left as it was when no CharConverter
			// entry is present.
			btcc = ByteToCharConverter.getConverter(cn);
		}
		else
		{
			btcc = ByteToCharConverter.getDefault();
		}
		cn = inp.getStringValue(stanza, "CharConverter", null);
		if (cn != null)
		{
			ctbc = CharToByteConverter.getConverter(cn);
			// The encoding name is matched case-insensitively, with or without the hyphen.
			// makingUnicode is only ever switched on here, never back off.
			if (cn.equalsIgnoreCase("utf-8") || cn.equalsIgnoreCase("utf8"))
			{
				makingUnicode = true;
			}
		}
	}

	//-------------------
	// Protected methods
    //------------------
 
	/**
	 * Read parameters from the [RecordHandler] stanza of the INI file.
	 * This should be overridden in subclasses 
	 * @param inp : an IniFile 
     * @exception IOException  If an input or output exception occurred
     * @exception MissingParameterException  Missing needed parameter
     * @exception IllegalParameterException  Illegal value for parameter
	 */
	protected void readIniFile (IniFile inp) 
	throws IllegalParameterException, MissingParameterException, IOException
	{
		// Subclasses that want their own section call the two-argument form with their stanza
		// name.
		readIniFile(inp, "RecordHandler");
	}

	/**
	 * Read parameters from the INI file with a specified section name.
	 * These are parameters common (and optional) to all RecordHandlers
	 * (i.e.; filter, converters, gzipped, etc.)
	 * @param inp : an IniFile 
     * @exception IOException  If an input or output exception occurred
     * @exception MissingParameterException
     * @exception IllegalParameterException
	 */
	protected void readIniFile (IniFile inp, String stanza) 
	throws IllegalParameterException, MissingParameterException, IOException
	{
		// The stanza name becomes the handler name, so the default "<RecordHandler unspecified>"
		// is replaced whenever an IniFile is read.
		handlerName = stanza; // keep a copy of the entrypoint stanza			

		// get name a filter class to call for each record
		try 
		{
			recordFilter = getRecordFilter(inp, stanza);
		}
		catch (UnrecognizedRecordFilterException urfex)
		{
			// A filter that cannot be loaded is only reported, and reading goes on. A class that
			// is found but cannot be initialised or configured still throws out of here.
			System.out.println("Unable to load record filter");
		}

		// get names of the converters
		try 
		{
			loadConverters(inp, stanza);
		}
		catch (UnsupportedEncodingException uex)
		{
			// A converter that cannot be loaded is only reported, and any converters loaded before
			// the failure stay set.
			System.out.println("Unable to load local byte converter");
		}
 
		gzipped = inp.getBooleanValue(stanza, "gzipped", false);
		
		// This is read after loadConverters so that the converters it configures already exist.
		ignoreRecoverableErrors = inp.getBooleanValue(stanza, "ignoreRecoverableErrors", ignoreRecoverableErrors);
		if (ignoreRecoverableErrors && lbc != null)
		{
			lbc.setIgnoreRecoverableErrors(true);
		}
		if (ignoreRecoverableErrors && lcc != null)
		{
			lcc.setIgnoreRecoverableErrors(true);
		}

	  // The current value is the default, so a missing entry keeps whatever was set before.
	  rootNodeFldid = inp.getIntValue(stanza, "rootNodeFldid", rootNodeFldid);            
	}

}
