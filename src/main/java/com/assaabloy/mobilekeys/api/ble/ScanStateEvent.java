/*
 * Immutable start-or-stop flag created only through the two factories below, so a listener calls
 * isScanning() to tell a start event from a stop event.
 */
package com.assaabloy.mobilekeys.api.ble;

/** Published when scanning starts or stops. */
public final class ScanStateEvent {

    private final boolean scanning;

    private ScanStateEvent(boolean scanning) {
        this.scanning = scanning;
    }

    public static ScanStateEvent scanningStarted() {
        return new ScanStateEvent(true);
    }

    public static ScanStateEvent scanningStopped() {
        return new ScanStateEvent(false);
    }

    public boolean isScanning() {
        return scanning;
    }
}
