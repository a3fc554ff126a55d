/*
 * Keeps only records whose number appears in the postings list of one holdings symbol. Init opens
 * the database named by IHBPDBFile, looks up the HoldingsSymbols value as a term and copies its
 * record IDs into recordIDs. isKeeper then walks those IDs from the end of the array downward, one
 * step per match or miss, so records must arrive in the order the IDs are consumed. Init must run
 * before isKeeper.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.FileSet;
import ORG.fenrotra.pears.util.MappedPostingsList;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.pears.util.Term;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.IOException;

public class FilterByHoldingsSymbol implements DataDirFilter
{
    static final boolean debug = false;
    
    int postings = 0;
    int[] recordIDs;
    int recordID;
    
    public void Init(IniFile inifile)
    throws IllegalParameterException, MissingParameterException
    {
	String ihbFile = inifile.getValue("FilterByHoldingsSymbol", "IHBPDBFile");
	FileSet ihbfs = null;
	try 
	{
	    ihbfs = new FileSet(0, ihbFile, "r", -1, null, false);
	}
	catch (IOException e)
	{
	    throw new IllegalParameterException("Unable to open holdings database '" + ihbFile + "': " + e.getMessage());
	}
	String institutionSymbol = inifile.getValue("FilterByHoldingsSymbol", "HoldingsSymbols");
	Term term = null;
	try
	{
	    term = ihbfs.indx.getTerm(institutionSymbol, 1);
	}
	catch (Exception e)
	{
	    throw new IllegalParameterException("Unable to look up holdings symbol '" + institutionSymbol + ": " + e.getMessage());
	}
	// An unknown symbol is rejected at setup rather than letting every record be filtered out.
	if (!term.isFound())
	    throw new IllegalParameterException("Institution Symbol \"" + institutionSymbol + "\" not found");
	postings = term.getPostings();
	MappedPostingsList postingsList = new MappedPostingsList(ihbfs.post);
	try
	{
	    postingsList.reset(term.getData(), postings);
	}
	catch (Exception e)
	{
	    throw new IllegalParameterException("Unable to get postings list for holdings symbol '" + institutionSymbol + ": " + e.getMessage());
	}
	recordIDs = new int[postings + 1]; // slot 0 stays unused: postings reaches 0 once every ID was used
	for (int i = 0 ; i < postings ; i++)
	{
	    try
	    {
		recordIDs[i + 1] = postingsList.getNextEntry(false).getRecordID();
	    }
	    catch (Exception e)
	    {
		throw new IllegalParameterException("Unable to get postings entry for holdings symbol '" + institutionSymbol + ": " + e.getMessage());
	    }
	}
	// The walk starts at the last copied ID; with zero postings this reads slot 0, and isKeeper
	// returns false anyway.
	recordID = recordIDs[postings];
    }
    
    public boolean isKeeper(Object rec) throws MalformedRecordException
    {
	return isKeeper((DataDir)rec);
    }
    
    public boolean isKeeper(DataDir rec) throws MalformedRecordException
    {
	if (postings == 0)
	    return false;
	DataDir dir = rec.child().next(); // the OCLC NUMBER
	String oclcNumStr = dir.getUTFString();
	// The number comes from dropping the first three characters of the second child's text and
	// trimming the rest; parseInt throws NumberFormatException if what remains is not a number.
	int oclcNum = Integer.parseInt(oclcNumStr.substring(3).trim());
	// A record number below the current ID is not kept, and an equal one is kept and moves on to
	// the next ID. A larger one means that ID was never seen, so it is reported, dropped, and the
	// comparison repeats. With IDs consumed as 5 then 9 and record 9 arriving, 5 is reported and
	// then 9 matches.
	while (postings > 0)
	{
	if (oclcNum < recordID)
	    return false;
	if (oclcNum == recordID)
	{
	    recordID = recordIDs[--postings];
	    return true;
	}
	System.out.println("recordID " + recordID + " not found in database (oclcNum=" + oclcNum + ")");
	recordID = recordIDs[--postings];
	System.out.println("looking for recordID " + recordID);
	}
	return false;
    }
}
