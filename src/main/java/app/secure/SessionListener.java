/*
 * Receives session callbacks: a device connecting with its remaining retries, state changes, and a
 * session failing or closing.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.SessionState;

public interface SessionListener {
    boolean onDeviceConnected(ScanDevice device, int retriesLeft);
    void onStateChanged(SessionState newState);
    void onSessionFailed(ScanDevice device, SessionState state);
    void onSessionClosed(ScanDevice device, SessionState state);
}
