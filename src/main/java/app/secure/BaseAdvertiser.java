/*
 * Keeps the advertising state of a BLE peripheral and tells the connection listener how starting
 * and stopping went. Subclasses implement the start, the stop and the Bluetooth check, and report
 * the platform's results through the protected on* hooks. Those hooks set the two flags that
 * isAdvertising reads. clearState calls disconnect before starting again, so while Bluetooth is on
 * the listener hears disconnecting, disconnected, then connecting.
 */
package app.secure;

import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Base of the BLE advertisers of the peripheral mode: starts and stops the advertising, keeps track of which
 * advertisements run and tells the connection listener.
 */
public abstract class BaseAdvertiser {
    private final Context context;
    private final PeripheralSettings settings;
    private final ConnectionListener listener;
    /**
     * Only the hooks below set or clear these flags; a connectable start also raises onReady, and
     * a failed start of either kind raises onError.
     */
    private boolean connectableAdvertising;
    private boolean nonConnectableAdvertising;

    protected BaseAdvertiser(TaskScheduler scheduler, Context context, PeripheralSettings settings,
                             ConnectionListener listener) {
        this.context = context;
        this.settings = settings;
        this.listener = listener;
    }

    public abstract boolean startAdvertising();

    public abstract boolean stopAdvertising();

    public abstract boolean isBluetoothEnabled();

    /** Starts advertising afresh, stopping what runs; does nothing while Bluetooth is off. */
    public void clearState() {
        // Stopping first means a running advertisement ends before the new start; while Bluetooth
        // is off neither step reaches the listener or the subclass.
        disconnect();
        if (isBluetoothEnabled()) {
            listener.onConnecting();
            startAdvertising();
        }
    }

    /** Stops advertising. */
    public void disconnect() {
        if (isBluetoothEnabled()) {
            listener.onDisconnecting();
            stopAdvertising();
            listener.onDisconnected();
        }
    }

    public void restart() {
        // Unlike clearState, this checks nothing and calls no listener; the subclass's start and
        // stop decide what happens while Bluetooth is off.
        stopAdvertising();
        startAdvertising();
    }

    public boolean isAdvertising() {
        // True while either kind runs, e.g. after onConnectableStopped but with non-connectable
        // still started it stays true.
        return connectableAdvertising || nonConnectableAdvertising;
    }

    protected void onAdvertiseStarted() {
        connectableAdvertising = true;
        listener.onReady();
    }

    protected void onAdvertiseStartFailed() {
        connectableAdvertising = false;
        listener.onError();
    }

    protected void onNonConnectableStarted() {
        nonConnectableAdvertising = true;
    }

    protected void onNonConnectableStartFailed() {
        nonConnectableAdvertising = false;
        listener.onError();
    }

    protected void onConnectableStopped() {
        connectableAdvertising = false;
    }

    protected void onNonConnectableStopped() {
        nonConnectableAdvertising = false;
    }

    protected PeripheralSettings settings() {
        return settings;
    }

    protected Context appContext() {
        return context;
    }

    protected BluetoothManager bluetoothManager() {
        // Looked up from the kept context on each call rather than stored.
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }
}
