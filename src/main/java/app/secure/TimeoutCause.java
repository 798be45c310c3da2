/*
 * Four named constants; the private constructor stops any others being made, so causes can be
 * compared by identity, and toString gives the readable name.
 */
package app.secure;

/** Which of the timers of a reader session ran out. */
public final class TimeoutCause {

    public static final TimeoutCause CONNECTION = new TimeoutCause("connection");
    public static final TimeoutCause DISCONNECTION = new TimeoutCause("disconnection");
    public static final TimeoutCause APDU = new TimeoutCause("apdu");
    public static final TimeoutCause APDU_FRAGMENT = new TimeoutCause("apdu fragment");

    public final String name;

    private TimeoutCause(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
