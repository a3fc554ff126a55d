package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.ber.DataDirTree;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.pears.util.RecordOffsetIndex;
import ORG.fenrotra.pears.util.RecordPosition;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * handle a record from our Net Library collection.
 *
 */
public class HandleNetLibraryText extends HandleUnstructuredText {
    RandomAccessFile marcFile=null;
    /**
     * Resolved by name in readIniFile; it stays null if no USMARC handler is found.
     */
    RecordHandler marcHandler=null;
    RecordOffsetIndex offsetIndex=null;
    RecordPosition position = new RecordPosition();
    String fileSeparator = System.getProperty("file.separator");
    /**
     * closes the underlying data stream, and the index.
     */
    public void close() throws IOException {
	super.close();
	// The MARC handler and the index are closed after the text handler, in this order.
	marcHandler.close();
	offsetIndex.close();
	marcFile.close();
    }/* close */

    /**
     * initialize objects using properties from the <code>[HandleNetLibraryText]</code> section of an IniFile
     */
    protected void readIniFile(IniFile inifile)
	throws IllegalParameterException,IOException,MissingParameterException {
	readIniFile(inifile, "HandleNetLibraryText");
    }/* readIniFile */

    /**
     * initialize objects using properties from a section of an IniFile
     */
    protected void readIniFile(IniFile inifile,String section)
	throws IllegalParameterException,IOException,MissingParameterException {
	super.readIniFile(inifile,section);
	String roiName = inifile.getValue(section,"RecordOffsetIndex");
	if (roiName == null) throw new MissingParameterException("RecordOffsetIndex");
	offsetIndex = new RecordOffsetIndex(roiName);
	String marcFileName = inifile.getValue(section,"MarcFile");
	if (marcFileName == null) throw new MissingParameterException("MarcFile");
	marcFile = new RandomAccessFile(marcFileName,"r");
	try {
	    marcHandler = RecordHandler.getHandler("USMARC");
	} catch (UnrecognizedRecordHandlerException urhe) {
	}/* try .. catch */
    }/* readIniFile */

    /**
     * parses a <code>byte[]</code> containing an record in this object's format, and returns a <code>DataDir</code> that can be used to access the underlying data structure
     */
    public DataDir toDataDir(byte[] rec) throws CharConversionException,MalformedRecordException {
	if (rec==null) return null;
	DataDir pathDir=root.find(2);/* use field 2 */
	String path=null;
	if (pathDir!=null) path=pathDir.getUTFString();
	// The file name, minus its last 4 characters, is prefixed with "ocm". For example,
	// ".../12345678.txt" gives "ocm12345678". Without field 2, path is null and this line throws.
	String oclcNum="ocm"+path.substring(path.lastIndexOf(fileSeparator)+1,path.length()-4);
	byte[] marcRec;
	// The offset index maps that key to where the MARC record lies in marcFile. An unknown key
	// becomes a MalformedRecordException.
	byte[] pos = (byte[])offsetIndex.get(oclcNum);
	if (pos==null) throw new MalformedRecordException("No OCLC record for "+path);
	position.reset((byte[])offsetIndex.get(oclcNum));
	marcRec = new byte[position.getLength()];
	try {
	    marcFile.seek(position.getOffset());
	    marcFile.readFully(marcRec);
	} catch (IOException e) {
	    throw new MalformedRecordException(e.getMessage());
	}/* try .. catch */
	DataDir tdir;
	DataDirTree newDir = (DataDirTree)marcHandler.toDataDir(marcRec);
	// Every field of the text record goes under a new field 1000, class 2, in the MARC tree.
	tdir = newDir.add(newDir,1000,2);
	DataDir dir;
	for (dir=root.child();dir!=null;dir=dir.next()) {
	    newDir.add(tdir,dir);
	}/* for */
	// root is freed only after all its fields have been added to newDir.
	DataDirTree.freeTree(root);
	return newDir;
    }/* toDataDir */

}/* end class HandleNetLibraryText */
