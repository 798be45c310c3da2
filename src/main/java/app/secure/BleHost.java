package app.secure;

/** The scheduler of the thread that the BLE scanning, GATT and advertising work runs on. */
public interface BleHost extends TaskScheduler {
}
