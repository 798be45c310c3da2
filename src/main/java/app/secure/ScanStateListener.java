package app.secure;

/**
 * Told how scanning goes: scan cycles starting and ending, readers becoming available or unavailable,
 * and the scanner idling, failing, pausing or resuming. Only the cycle calls must be implemented.
 */
public interface ScanStateListener {
    void onScanCycleStart();

    void onScanCycleEnd();

    default void onReadersAvailable() {
    }

    default void onReadersUnavailable() {
    }

    default void onIdle() {
    }

    default void onError(int errorCode) {
    }

    default void onPaused() {
    }

    default void onResumed() {
    }
}
