package uk.ac.db;

/**
 * Listener for timer class
 */
public interface TimerListener {
/**
 * Called on the Timer thread once per cycle with the Timer's object, which may be null.
 */
void TimerEvent(Object object);
}
