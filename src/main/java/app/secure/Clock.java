/*
 * Abstracts a source of the current time as a long value.
 */
package app.secure;

public interface Clock {

    long currentTime();
}
