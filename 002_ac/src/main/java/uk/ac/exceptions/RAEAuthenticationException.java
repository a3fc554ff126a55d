package uk.ac.exceptions;

/**
 * Thrown when a user may not see a page: unknown user, or no department or unit of assessment.
 */
public class RAEAuthenticationException extends Exception {

    public RAEAuthenticationException(String message) {
        super(message);
    }
}
