/*
 * Declares a type that holds a single private message string.
 */
package uk.ac.beldelix;

public class Error {
    private String message;
}
