package app.secure;

import com.assaabloy.mobilekeys.api.ble.SessionState;

public interface SessionListener {
    boolean onSessionEvent(ScanDevice device, int event);
    void onStateChanged(SessionState newState);
    void onSessionOpened(ScanDevice device, SessionState state);
    void onSessionClosed(ScanDevice device, SessionState state);
}
