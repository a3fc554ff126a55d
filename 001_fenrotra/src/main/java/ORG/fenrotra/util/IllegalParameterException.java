package ORG.fenrotra.util;

/**
 * A setting or argument has a value the program cannot use.
 */
public class IllegalParameterException extends Exception {
	public IllegalParameterException() {
		super();
	}

	public IllegalParameterException(String message) {
		super(message);
	}
}
