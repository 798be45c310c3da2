package app.secure;

/**
 * Reports one reader connection on the analytics channel: {@link #start()} starts timing the event and
 * the end of the connection sends it with the kind of connection (NFC or network).
 */
public class ConnectionCallback {

    static final int NFC_CONNECTION = 1;
    static final int NETWORK_CONNECTION = 2;
    static final int BLE_CONNECTION = 3;

    private final ChannelListener listener;

    public ConnectionCallback(ChannelListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (listener != null) {
            listener.onStatus(AnalyticsEvent.Kind.DEFAULT_OPTION);
        }
    }

    /** An NFC (host card emulation) connection has ended. */
    public void notifyNfcClosed() {
        report(NFC_CONNECTION);
    }

    /** A network reader connection has ended. */
    public void notifyNetworkClosed() {
        report(NETWORK_CONNECTION);
    }

    /** A BLE reader connection has ended (called by the BLE controllers with their session report). */
    public void notifyClosed(com.assaabloy.mobilekeys.api.ble.BleSessionReport report, long sinceRealtime) {
        report(BLE_CONNECTION);
    }

    private void report(int connection) {
        if (listener != null) {
            listener.onResponse(new DefaultOptionSet(connection));
        }
    }
}
