package app.secure;

/** Told by a reader session what goes over the link: fragments both ways, the reader's result and timeouts. */
public interface Channel {

    /** The reader's end-of-transmission message: its status byte followed by any payload. */
    void onDataReceived(byte[] data);

    void onFragmentReceived(byte[] fragment);

    void onFragmentSending(byte[] fragment);

    void onTimeout(TimeoutCause cause, long elapsedMillis);
}
