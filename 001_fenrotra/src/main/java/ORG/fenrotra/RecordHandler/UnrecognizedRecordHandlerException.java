package ORG.fenrotra.RecordHandler;

/**
 * Thrown by RecordHandler.getHandler when the named handler class cannot be loaded or made.
 */
public class UnrecognizedRecordHandlerException extends Exception
{
	public UnrecognizedRecordHandlerException(String className)
	{
		super(className);
	}
}
