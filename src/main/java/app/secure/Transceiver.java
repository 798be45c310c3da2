package app.secure;

import java.io.Closeable;

/** Exchanges APDUs with the applet for a reader link. */
public interface Transceiver extends Closeable {

    /** Opens the link; returns bytes to send first, or null. */
    byte[] connect();

    byte[] transmit(byte[] data);

    boolean isSessionOpen();

    /** Whether a link that was open has been lost. */
    boolean isSessionLost();

    /** A new transceiver of the same kind, for the next link. */
    Transceiver newInstance();

    /** Closes the link; unlike {@link Closeable#close()} it throws no checked exception. */
    @Override
    void close();
}
