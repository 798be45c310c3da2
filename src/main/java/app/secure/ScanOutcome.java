package app.secure;

/** What an opening trigger decided for a reader that was seen. */
public enum ScanOutcome {
    /** Nothing to open. */
    NONE,
    /** Open over the network only. */
    ENHANCED,
    /** Open over the network, else over BLE. */
    NETWORK,
    /** Open over BLE. */
    NETWORK_ONLY
}
