package ORG.fenrotra.pears.util;

import ORG.fenrotra.RecordHandler.MalformedRecordException;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.util.IniFile;

/**
 * Implementations of this interface can monitor or modify records
 * obtained from the record handler.
 *
 */
public interface RecordModifier
{
	/**
	 * Initialize this instance with configuration parameters.
     * @param i initialization parameters
     * @throws IllegalArgumentException if an init parameter is malformed
     * @throws MissingParameterException if an init parameter is missing
     */
	public void init(IniFile i)
	throws IllegalArgumentException, MissingParameterException;

	/**
	 * Examine and possibly modify a record returned by the record
	 * handler immediately after it is returned.
     * @param rec the record to examine or modify
     * @return a modified record or the same rec object passed in
     * @throws MalformedRecordException if the record is malformed
     */
	public DataDir modify(DataDir rec) throws MalformedRecordException;
}
