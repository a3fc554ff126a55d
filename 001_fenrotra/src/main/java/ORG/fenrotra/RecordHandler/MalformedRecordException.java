package ORG.fenrotra.RecordHandler;

/**
 * Thrown when a record cannot be read or built because its structure is wrong.
 */
public class MalformedRecordException extends Exception
{
	public MalformedRecordException()
	{
		super();
	}

	public MalformedRecordException(String msg)
	{
		super(msg);
	}
}
