package uk.ac.welrolor;

/**
 * Result of an RAE publication assessment.
 *
 */
public interface Result {
}
