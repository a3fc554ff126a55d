package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

/**
 * Puts a record into a numbered partition; FilterByPartitionNumber names its class in the settings.
 */
public interface PartitionerInterface
{
	void init(IniFile inifile) throws IllegalParameterException, MissingParameterException;

	int getPartitionNumber(DataDir dir) throws MalformedRecordException;
}
