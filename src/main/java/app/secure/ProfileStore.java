package app.secure;

import com.assaabloy.mobilekeys.api.ble.SessionState;

/**
 * Receives what the GATT server of the peripheral mode sees: the server starting and stopping, readers connecting
 * (answered with the session that serves them), state changes and disconnections.
 */
public interface ProfileStore {
    void onSessionOpened();

    void onSessionClosed();

    /** Returns the session for the reader that connected, or null to refuse it. */
    TransferSession onDeviceDiscovered(FlaggedDevice device);

    void onSessionStateChanged(SessionState state);

    void onDeviceDisconnect(FlaggedDevice device, SessionState state);

    void onActivity();

    void onStatusChanged(int status);
}
