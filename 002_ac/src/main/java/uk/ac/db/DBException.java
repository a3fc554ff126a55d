package uk.ac.db;

/**
 * Checked exception for any failure of the data layer. The DAOs wrap the exception they caught.
 */
public class DBException extends Exception {

    public DBException(String message) {
        super(message);
    }

    public DBException(Throwable cause) {
        super(cause);
    }
}
