package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;

/**
 * The forms of one record a handler has made so far: its BER encoding and its DataDir tree.
 */
public class RecordData
{
	public BerString ber = null;
	public DataDir dir = null;

	/**
	 * Forget the previous record.
	 */
	public void reset()
	{
		ber = null;
		dir = null;
	}
}
