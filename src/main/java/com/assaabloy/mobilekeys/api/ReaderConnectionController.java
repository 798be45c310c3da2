/*
 * Holds the reader connection parts built around the shared MobileKeys. The NFC parameters and the
 * network reader controller with fixed timeouts are made once, and there is at most one BLE mode
 * controller at a time. startBle and stopBle are synchronized on this object, and startBle calls
 * stopBle first, so a new scan configuration replaces the running controller instead of running
 * beside it.
 */
package com.assaabloy.mobilekeys.api;

import android.content.Context;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;

import app.secure.BleModeController;
import app.secure.NetworkReaderConnectionController;
import app.secure.TaskExecutor;

/** How readers reach the keys: NFC (host card emulation), network readers, and BLE in the configured mode. */
public class ReaderConnectionController implements NetworkReaderConnectionController {

    /**
     * The network reader controller gets 5000 ms for connecting and 2000 ms per packet; neither
     * can be changed from outside.
     */
    private static final int CONNECTION_TIMEOUT_MS = 5000;
    private static final int PACKET_TIMEOUT_MS = 2000;

    private final Context context;
    private final MobileKeys mobileKeys;
    /**
     * Built once with false; getNfcParameters hands out this same object every time.
     */
    private final NfcParameters nfcParameters = new NfcParameters(false);
    private final NetworkReaderController networkReaderController;
    private BleModeController bleModeController;
    /**
     * Kept beside the controller because stopBle needs the mode the controller was started in to
     * stop the matching controllers; both are set together.
     */
    private ScanConfiguration scanConfiguration;

    ReaderConnectionController(Context context, MobileKeys mobileKeys) {
        this.context = context;
        this.mobileKeys = mobileKeys;
        this.networkReaderController = new NetworkReaderController(context, mobileKeys,
                new NetworkParameters(CONNECTION_TIMEOUT_MS, PACKET_TIMEOUT_MS));
    }

    public NfcParameters getNfcParameters() {
        return nfcParameters;
    }

    @Override
    public NetworkReaderController getNetworkReaderController() {
        return networkReaderController;
    }

    /** Starts BLE reader connections in the Bluetooth mode of the configuration; its mode changes are followed. */
    public synchronized BleModeController startBle(ScanConfiguration scanConfiguration) {
        stopBle();
        this.scanConfiguration = scanConfiguration;
        bleModeController = new BleModeController(context, scanConfiguration,
                new TaskExecutor(Looper.getMainLooper()), mobileKeys);
        bleModeController.refreshMode();
        bleModeController.applyMode(scanConfiguration.bluetoothMode(), true);
        return bleModeController;
    }

    public synchronized void stopBle() {
        if (bleModeController != null) {
            // Stops with the mode of the configuration it was started with, then drops the
            // controller so that a second stopBle does nothing.
            bleModeController.stopControllers(scanConfiguration.bluetoothMode(), true);
            bleModeController = null;
        }
    }
}
