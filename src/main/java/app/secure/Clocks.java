package app.secure;

/** The wall clock that {@link DefaultClock} reads. */
public final class Clocks {

    private Clocks() {
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }
}
