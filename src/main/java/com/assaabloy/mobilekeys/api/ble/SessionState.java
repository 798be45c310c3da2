package com.assaabloy.mobilekeys.api.ble;

/**
 * The states of a BLE reader connection. Final states end the session; while still connecting, a lost
 * connection may be retried.
 */
public enum SessionState {
    CONNECTING(false, true),
    REQUEST_CONNECTION_PRIORITY(false, true),
    CONNECTED(false, true),
    DISCOVERING(false, true),
    DISCOVERED(false, true),
    REQUESTING_MTU_UPDATE(false, true),
    MTU_UPDATED(false, true),
    SUBSCRIBING(false, true),
    SUBSCRIBED(false, false),
    UNSUBSCRIBED(false, false),
    TRANSMIT(false, false),
    RECEIVE(false, false),
    DISCONNECTING(false, false),
    DISCONNECTED(true, false),
    TIMEOUT(true, false),
    CLOSED(true, false);

    private final boolean isFinal;
    private final boolean reconnectable;

    SessionState(boolean isFinal, boolean reconnectable) {
        this.isFinal = isFinal;
        this.reconnectable = reconnectable;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public boolean canReconnect() {
        return reconnectable;
    }
}
