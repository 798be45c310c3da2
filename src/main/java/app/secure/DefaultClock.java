/*
 * Clock implementation returning the time given by Clocks.nowMillis.
 */
package app.secure;

public final class DefaultClock implements Clock {

    @Override
    public final long currentTime() {
        return Clocks.nowMillis();
    }
}
