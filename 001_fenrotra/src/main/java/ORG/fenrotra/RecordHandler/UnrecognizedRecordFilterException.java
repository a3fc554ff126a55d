package ORG.fenrotra.RecordHandler;

/**
 * Thrown when the filterClass named in the settings cannot be loaded or made.
 */
public class UnrecognizedRecordFilterException extends Exception
{
	public UnrecognizedRecordFilterException(String className)
	{
		super(className);
	}
}
