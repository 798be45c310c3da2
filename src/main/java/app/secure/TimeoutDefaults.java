/*
 * Holds one private timeout constant of 20_000, which is 20 seconds in milliseconds.
 */
package app.secure;

public final class TimeoutDefaults {
    private static final long timeoutMillis = 20_000L;
}
