/*
 * Filters raw journal records by type and timestamp. Init optionally parses inclusive start and
 * stop bounds from the ini file. isKeeper decodes each byte record and reads its type from the
 * third child. It drops begin and commit markers while updating counters, and keeps other records
 * only if the time in their second child falls within the bounds. The per-transaction counter is
 * reset on each begin marker and reported on commit.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public	class	FilterTransactionJournal
	implements	RecordFilter
{
private
final
static
boolean
	debug = true;
private
	int	transactionCount = 0;
private
	int	transactionRecordCount = 0;

/**
 * Zero means no bound; isKeeper skips the comparison for a bound left at zero.
 */
private
	long	start = 0;
private
	long	stop = 0;

public
void	Init(IniFile inifile)
	throws IllegalParameterException
{
String startDateTime = null, stopDateTime = null;
startDateTime = inifile.getValue("FilterTransactionJournal","startDateTime");
stopDateTime = inifile.getValue("FilterTransactionJournal","stopDateTime");
if (startDateTime != null || stopDateTime != null) {
	try {if (startDateTime != null) {
		 /* If startDateTime contains one colon, need "M/d/yyyy H:m"
		 ** If two colons, need "M/d/yyyy H:m:s"
		 */
		 int firstColon = startDateTime.indexOf(':');
		 SimpleDateFormat sdf;
		 // The pattern follows the colon count: none parses a date alone, one adds H:m, and two
		 // add H:m:s.
		 if (firstColon > 0) {
		 	if (startDateTime.indexOf(':',firstColon+1) > 0) {
			 	sdf = new SimpleDateFormat(
			 				"M/d/yyyy H:m:s");
			 	}
		 	else	{
				sdf = new SimpleDateFormat(
			 				"M/d/yyyy H:m");
				}
		 	}
		 else	{
		 	sdf = new SimpleDateFormat("M/d/yyyy");
			}
		 Date d = sdf.parse(startDateTime);
		 // The result is epoch milliseconds in the default time zone, the same unit the record
		 // times are compared in.
		 start = d.getTime();
		 System.out.println("Looking for records on or after:"
		 					+d);
		 System.out.println("start="+start);
		 }
		}
	catch(ParseException e) {
			e.printStackTrace();
			throw new IllegalParameterException(
			"FilterTransactionJournal/startDateTime");
			}
	try {if (stopDateTime != null) {
		 /* If stopDateTime contains one colon, need "M/d/yyyy H:m"
		 ** If two colons, need "M/d/yyyy H:m:s"
		 */
		 int firstColon = stopDateTime.indexOf(':');
		 SimpleDateFormat sdf;
		 if (firstColon > 0) {
		 	if (stopDateTime.indexOf(':',firstColon+1) > 0) {
			 	sdf = new SimpleDateFormat(
			 				"M/d/yyyy H:m:s");
			 	}
		 	else	{
				sdf = new SimpleDateFormat(
			 				"M/d/yyyy H:m");
				}
		 	}
		 else	{
		 	sdf = new SimpleDateFormat("M/d/yyyy");
			}
		 Date d = sdf.parse(stopDateTime);
		 stop = d.getTime();
		 System.out.println("Looking for record on or before:"
		 					+d);
		 }
		}
	catch(ParseException e) {
			throw new IllegalParameterException(
			"FilterTransactionJournal/stopDateTime");
			}
	}
}

public
boolean	isKeeper(byte[] rec)
{
if (rec == null)
	return false;
BerString bs = new BerString(rec);
if (bs == null) {
	System.out.println("Unable to make BerString from Record:");
	System.out.println(RecordHandler.byteArrayToString(rec));
	return false;
	}
DataDir dir = new DataDir(bs);
if (dir == null) {
	System.out.println("Unable to make DataDir from Record:");
	System.out.println(RecordHandler.byteArrayToString(rec));
	return false;
	}
/*
**	Transaction types: 0=TXBegin, 3=TXCommit; all others are records
*/
int type;
try	{
	// The type is the integer in the third child. A record with fewer children fails here and is
	// dropped rather than aborting the run.
	type = dir.child().next().next().getInt();
	}
catch(Exception e) {
		System.out.println(
         "Unable to get type from Record: "+e.getMessage());
		System.out.println(dir);
		System.out.println(RecordHandler.byteArrayToString(rec));
		return false;
		}

// A begin marker is never returned as a keeper. It only restarts the per-transaction record count.
if (type == 0) {
	/* TXBegin	*/

	long time = dir.child().getLong();
	Date date = new Date(time);
	if (debug)
		System.out.println("Transaction starting: "+date);
	transactionRecordCount = 0;
	return false;
	}
	
// The commit's time comes from the second child, while the begin marker's came from the first.
if (type == 3) {
	/* TXCommit	*/

	transactionCount++;
	long time = dir.child().next().getLong();
	Date date = new Date (time);
	if (debug)
		System.out.println("Transaction committed: "
					+date
					+"\n"
					+transactionRecordCount
					+" records processed");
	return false;
	}

// The count includes records that the time window rejects below.
transactionRecordCount++;
// Both bounds are inclusive. A stop given as a date alone parses to midnight at the start of that
// day, so a record later that same day is greater than stop and is dropped.
if (start != 0 || stop != 0) {
	long time = dir.child().next().getLong();
	if (start != 0)
		if (time < start)
			return false;
	if (stop != 0)
		if (time > stop)
			return false;
	}
return true;
}
public
boolean	isKeeper(Object rec) {
return isKeeper( (byte[]) rec);
}

} /* end of class	FilterTransactionJournal */
