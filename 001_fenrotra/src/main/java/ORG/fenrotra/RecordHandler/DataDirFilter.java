/*
 * Filter contract over parsed DataDir records: Init configures the filter from an IniFile, then
 * isKeeper decides for each record whether it is kept.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

public interface DataDirFilter extends RecordFilter
{
    void Init(IniFile inifile) throws IllegalParameterException, MissingParameterException;
    boolean isKeeper(DataDir dir) throws MalformedRecordException;
}
