package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

/**
 * Decides which records a RecordHandler passes on. A filter is named by the filterClass setting;
 * it is given the raw record bytes, or the DataDir when it is a DataDirFilter.
 */
public interface RecordFilter
{
	void Init(IniFile inifile) throws IllegalParameterException, MissingParameterException;

	boolean isKeeper(Object rec) throws MalformedRecordException;
}
