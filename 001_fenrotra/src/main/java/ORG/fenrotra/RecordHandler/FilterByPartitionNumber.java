/*
 * Keeps only records that a configurable partitioner assigns to one chosen partition. Init reads
 * partitionNumber and partitionClass from the FilterByPartitionNumber section, loads the class by
 * name, creates it with its no-argument constructor and hands it the same IniFile. isKeeper then
 * compares each record's partition with the configured number. Init must run first, since
 * partitioner is null until then.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

public class FilterByPartitionNumber implements DataDirFilter
{
    protected int partitionNumber;
    protected PartitionerInterface partitioner = null;
    protected String partitionClass;

    public void Init (IniFile inifile ) throws IllegalParameterException, MissingParameterException
    {
	// -1 doubles as the missing marker, so an explicit partitionNumber of -1 is also rejected.
	partitionNumber = inifile.getIntValue("FilterByPartitionNumber", "partitionNumber", -1);
	partitionClass = inifile.getStringValue("FilterByPartitionNumber", "partitionClass", null);
	
	if(partitionNumber == -1) {
	    throw new MissingParameterException("partitionNumber");
	}
	if(partitionClass == null) {
	    throw new MissingParameterException("partitionClass");
	}
	Class c;
	try {
	    c = Class.forName(partitionClass);
	} catch (ClassNotFoundException e) {
	    throw new IllegalParameterException("ClassNotFoundException: " + partitionClass);
	}
	try {
	    // A loaded class that does not implement PartitionerInterface fails this cast with a
	    // ClassCastException, which is not turned into an IllegalParameterException.
	    partitioner = (PartitionerInterface) c.newInstance();
	} catch (InstantiationException e) {
	    throw new IllegalParameterException("InstantiationException: " + partitionClass);
	} catch (IllegalAccessException e) {
	    throw new IllegalParameterException("IllegalAccessException: " + partitionClass);
	}
	partitioner.init(inifile);
    }

    public boolean isKeeper(Object rec) throws MalformedRecordException
    {
	return isKeeper((DataDir)rec);
    }
    
    public boolean isKeeper(DataDir dir) throws MalformedRecordException
    {
	int partitionNumber = partitioner.getPartitionNumber(dir);
	if(partitionNumber == this.partitionNumber)
	    return true;
	else
	    return false;
    }

    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	sb.append("FilterByPartitionNumber:");
	sb.append("\n\tpartitionClass=").append(partitionClass);
	sb.append("\n\tpartitionNumber=").append(partitionNumber);
	return sb.toString();
    }
    

}
