/*
 * Reduces a record to a single field: modify builds a new record whose field 1 holds the string of
 * the input's second child, and init ignores its settings.
 */
package ORG.fenrotra.pears.util;

import ORG.fenrotra.RecordHandler.MalformedRecordException;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.util.IniFile;

public class Keep001RecordModifier implements RecordModifier
{
	public void init(IniFile rules)
		throws IllegalArgumentException, MissingParameterException
	{
	}

	public DataDir modify(DataDir record) throws MalformedRecordException
	{
		// Copy only the 001 field
		DataDir recordCopy = new DataDir(0, 1);
		recordCopy.add(1, 2, record.child().next().getString());
		return  recordCopy;
	}
} // of Keep001RecordModifier
