/*
 * Reads raw records by number from a pair of Header files rather than from a stream. Input derives
 * the companion hdir filename from the hedr name, opens the Header and records the largest record
 * number. loadRecord advances recordNumToRead toward that number, skipping numbers with no record
 * and records the filter rejects. The stream-only Input overloads always throw.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.Newton.db.light.Header;
import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/*
**
**	HandleDB is an extension to RecordHandler which provides
**	raw record retrieval from Newton(tm) Header files.
**
*/

public	class	HandleDB
	extends HandleBER
{
private
	DataDir		dir = null;

private
	Header		hedr;
private
	int			largest = 0;
private
	int			recordNumToRead = 0;
private
	String		hdirFileName,
				hedrFileName;

public	int		getLastRecordID()	{return hedr.largest();}

public	void	Input(InputStream is)
	throws IOException
	{
	throw new IOException("Sorry, but you need to provide a filename");
	}
public	void	Input(InputStream is,
					  IniFile inifile)
	throws IOException
	{
	throw new IOException("Sorry, but you need to provide a filename");
	}
public	void	Input(String inputFileName)
	throws IOException {
hedrFileName = inputFileName;
// Example: "data.hedr" gives "data.hdir". Only the first "hedr" is replaced, and a name without it
// is rejected.
int i = hedrFileName.indexOf("hedr");
if (i < 0)
	throw new IOException("Can't generate hdir filename from "
						  +hedrFileName);
hdirFileName = hedrFileName.substring(0,i) 
				+"hdir" +hedrFileName.substring(i+4);
hedr = new Header (hedrFileName, hdirFileName, null);
// The upper bound is captured once here, and loadRecord stops when recordNumToRead reaches it.
largest = hedr.largest();
}
public	void	Input(String inputFileName,
                      IniFile inifile)
	throws IllegalParameterException,
	       IOException,
		   MissingParameterException,
		   UnsupportedEncodingException {
Input(inputFileName);
readIniFile(inifile);
}

public	byte[]	loadRecord()
	throws IOException, MalformedRecordException {
return loadRecord (null);
}

public	byte[]	loadRecord (RecordData rd)
	throws IOException, MalformedRecordException
{
BerString	rec = null;
boolean		done = false;
byte[]		record = null;

// The inner loop pre-increments, so the first record fetched is number 1. Numbers that return null
// are passed over until a record is found or largest is reached.
while (true) {
	  while (true) {if (rec != null || recordNumToRead >= largest) break;
					else rec = hedr.get_record (++recordNumToRead);
					}
	  if (rec == null) return (byte[]) null;
	  record = rec.record();
	  // Unlike HandleBER, every fetched record is counted here, including ones the filter then
	  // skips.
	  numRecordsRead++;
	  numBytesRead += record.length;
	  if (recordFilter != null) {
		  if (isDataDirFilter)
		  {dir = (DataDir) null;
  	  	   dir = toDataDir (rec.record());
		   if (recordFilter.isKeeper (dir)) done = true;
		  }
		 else
		  if (recordFilter.isKeeper (rec)) done = true;
	  	  if (!done) {
			  rec = null;	/* fetch the next record */
			  numRecordsSkipped++;
			  if (numRecordsSkipped%10000 == 0)
	  			System.out.print(" skipped " +numRecordsSkipped +" ");
			  }
		  }
	  else	done = true;
	  if (done) break;
	  }

// rd.ber is filled only when lbc is null. Otherwise toDataDir(rec, rd) rebuilds from the bytes.
if (lbc == null && rd != null)
	rd.ber = rec;
return record;
}
public	int		percentDone() {
// Progress is measured by record number: reaching record 50 of 200 gives 25.
if (largest > 0)
	return (recordNumToRead*100)/largest;
else
	return recordNumToRead;
}
protected
void	readIniFile(IniFile inifile)
			throws IllegalParameterException,
			       IOException,
				   MissingParameterException {
readIniFile(inifile, "HandleDB");
}

public	String toString() {
return numRecordsRead+" Header records read"
				 +" from file '" +hedrFileName +"'"
				 +" which was " +numBytesRead +" bytes long.";
}
}
