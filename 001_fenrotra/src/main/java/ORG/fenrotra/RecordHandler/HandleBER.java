/*
 * Reads BER-encoded records from a stream, optionally filtering them. It can also turn a record
 * into a DataDir tree whose primitive fields are converted from bytes to characters. Input wraps
 * the parent's stream in a BufferedBerStream. loadRecord then pulls records until one passes the
 * filter. toDataDir builds the tree and converts every leaf except those under the doNotConvert
 * tag paths read from the ini section. Conversion uses lbc when it is set and otherwise btcc, both
 * inherited fields.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.BufferedBerStream;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.ber.DataDirTree;
import ORG.fenrotra.ber.TagpathTree;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.CharConversionException;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

class	HandleBER
	extends RecordHandler {
static
final
boolean
	useDataDirTree = true;

/**
 * It is sized to three chars per input byte in toDataDir, matching the bytes.length*3 output limit
 * given to the converters, so it must be allocated before convertChildren runs.
 */
private
	char[]	charBuffer = null;
private
	BufferedBerStream	input = null;
private
	DataDir	dir = null;

private
	TagpathTree
			doNotConvertTree = null;

/**
 * The doNotConvert tree is walked in step with the record by looking up each child's field id. A
 * constructed child (form 1) is always descended into, even with no matching node. A leaf is left
 * as raw bytes only when a matching node exists.
 */
protected
void	convertChildren (DataDir dir,
						 DataDir doNotConvert) 
	throws CharConversionException
{
byte[] bytes;
for (DataDir child = dir.child();
	 child != null;
	 child = child.next()) {
	 DataDir doNotConvertChild;
	 if (doNotConvert != null)
	 	doNotConvertChild =
			 doNotConvert.find ( child.fldid());
	 else
	 	doNotConvertChild = null;
	 if (child.form() == 1)	/* constructed field: descend */
	 	 convertChildren( child, doNotConvertChild);
	 else if (doNotConvertChild == null) {
			bytes = child.getBytes();
			try	{
				if (lbc != null) {
					int len = lbc.convert (bytes, 
										   0, 
										   bytes.length, 
										   charBuffer, 
										   0, 
										   bytes.length*3);
					child.replaceUTF (new String (charBuffer, 0, len));
					}
				else	{
					int len = btcc.convert (bytes,
											0,
											bytes.length,
											charBuffer,
											0,
											bytes.length*3);
					child.replaceUTF (new String (charBuffer,
												  0,
												  len));
					}
				}
			catch (CharConversionException e) {
					System.out.println (
						"Error processing field\n" +child);
					// The failing field is printed for diagnosis, then the exception propagates so
					// toDataDir fails for this record.
					throw e;
					}
			}
	}
}
public
byte[]	fromDataDir (DataDir dir) {
if (dir == null)
	return (byte[]) null;
BerString rec = new BerString (dir);
return rec.record();
}
public
void	Input (InputStream inputStream)
	throws IOException, UnsupportedEncodingException
{
super.Input (inputStream);
// The call order matters: super.Input must run first, because it sets the super.input stream
// wrapped here.
input = new BufferedBerStream (super.input);
}
protected
void	readIniFile (IniFile inifile)
	throws IllegalParameterException,
		   IOException,
	   	   MissingParameterException
{
readIniFile (inifile, "HandleBER");
}
protected
void readIniFile (IniFile inifile, String section)
	throws IllegalParameterException,
		   IOException,
	   	   MissingParameterException
{
super.readIniFile (inifile, section);
// Keys doNotConvert1, doNotConvert2 and so on are read until the first absent one. The tree is
// created only if at least one exists. A malformed path becomes an IllegalParameterException that
// quotes the path.
int i = 1;
while (true) {
	String tagPath =
			inifile.getStringValue (section, "doNotConvert"+i, null);
	if (tagPath == null)
		break;
	if (doNotConvertTree == null)
		doNotConvertTree = new TagpathTree();
	try	{
		doNotConvertTree.add (tagPath);
		i++;
		}
	catch (IllegalArgumentException e) {
			throw new IllegalParameterException (
				"\"" +e.getMessage() +"\" in " +"\"" +tagPath +"\"");
			}
	}
}
public
byte[]	loadRecord()
	throws IOException,
	       EOFException,
		   MalformedRecordException {
return loadRecord (null);
}
public
byte[]	loadRecord (RecordData rd)
	throws IOException,
	       EOFException,
		   MalformedRecordException
{
BerString	rec = null;
boolean		done = false;
byte[]		buf = null;
while (!done) {
	try	{rec = input.readBerString();}
	catch(EOFException e) {
			// An EOF with no message, or with "Normal EOF" in its message, ends the data quietly
			// with null. Any other EOF, such as a truncated record, propagates.
			if (e.getMessage() == null
					|| e.getMessage().indexOf("Normal EOF") >= 0)
				return (byte[]) null;
			else
				throw e;
			}
	if (rec == null)
		return (byte[]) null;
	buf = rec.record();
	if (recordFilter != null) {
		if (isDataDirFilter) {
			// A DataDir filter sees the tree after character conversion. The dir field keeps the
			// last tree built.
			dir = (DataDir) null;
			dir = toDataDir (buf);
			if (recordFilter.isKeeper (dir)) {
				done = true;
				/* dir stays useful */
				}
			}
		else if (recordFilter.isKeeper (buf)) {
			done = true;
			}
		if (!done) {
			// Skipped bytes still count, so percentDone keeps advancing through long runs of
			// rejected records.
			numRecordsSkipped++;
			numBytesRead += buf.length;
			if (numRecordsSkipped%10000 == 0) {
				System.out.print (" skipped " +numRecordsSkipped +" ");
				}
			}
		}
	else	{
		done = true; /* no filter */
		}
	}
// Only returned records are counted. Bytes of skipped records were already added to numBytesRead.
numRecordsRead++;
numBytesRead += buf.length;
// Passing the BerString back lets toDataDir(rec, rd) rebuild the tree without re-parsing the
// bytes.
if (rd != null)
	rd.ber = rec;
return (buf);
}
public
int		percentDone () {
// Example: 250 of 1000 bytes read gives 25. When the file length is unknown, the raw byte count is
// returned instead of a percentage.
if (fileLength > 0)
	return (int) (numBytesRead *100 / fileLength);
else
	return (int) numBytesRead;
}
public
DataDir	toDataDir (byte[] rec)
	throws CharConversionException
{
if (rec == null)
	return null;
DataDir root;
DataDirTree tree = DataDirTree.getTree();
tree.reset (new BerString (rec));
root = (DataDir) tree;
// The buffer is reallocated for every record at three chars per byte, so a 100-byte record gets
// 300 chars.
charBuffer = new char[rec.length*3];
if (lbc != null || btcc != null)
	convertChildren (root, doNotConvertTree);
return root;
}
public
DataDir	toDataDir (byte[] rec, RecordData rd)
	throws CharConversionException
{
// When loadRecord has filled rd.ber, that BerString is used and rec is ignored.
if (rd != null && rd.ber != null) {
	DataDir root;
	DataDirTree tree = DataDirTree.getTree();
	tree.reset (rd.ber);
	root = (DataDir) tree;
	charBuffer = new char[rd.ber.record().length*3];
	if (lbc != null || btcc != null)
		convertChildren (root, doNotConvertTree);
	return root;
	}
return toDataDir (rec);
}
public
String	toString() {
return numRecordsRead +" BER records read and " +numRecordsSkipped
				 +" record skipped from file '" +inputFileName
				 +"' which was " +numBytesRead +" bytes long.";
}
}
