/*
 * Scans for readers with the older BluetoothAdapter LE scan, filtered by the service UUIDs of the
 * configured lock service codes. Each hit is stamped with its time and handed to the scheduler,
 * which builds an Advertisement, dispatches it and delivers it. Stopping, cancelling and both
 * scan-cycle edges all go through stopLeScan or restartScan.
 */
package app.secure;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** BLE scanner built on {@link BluetoothAdapter#startLeScan} (API levels 18 to 20). */
@TargetApi(18)
public class JellyBeanScanner extends BleScanController {

    /**
     * The callback of the running scan; stopping needs this same instance, and null means this
     * object has no scan running.
     */
    private BluetoothAdapter.LeScanCallback callback;

    public JellyBeanScanner(android.content.Context context, TaskScheduler scanScheduler, ScanEventHandler eventHandler,
                            MobileKeysContext scanConfig) {
        super(context, scanScheduler, eventHandler, scanConfig);
    }

    @Override
    public boolean canStartScan() {
        return isBluetoothEnabled() && !isScanning();
    }

    /** Stops the running scan, if any. */
    @Override
    public boolean stopLeScan() {
        if (callback != null) {
            getBluetoothAdapter().stopLeScan(callback);
            callback = null;
        }
        // Returns true whether or not a scan was running.
        return true;
    }

    @Override
    public boolean startLeScan() {
        if (isScanning()) {
            // A scan already under way is not started a second time.
            return false;
        }
        List<UUID> services = new ArrayList<>();
        for (UuidPair pair : scanConfig.lockServiceCodeUuids().values()) {
            services.add(pair.getServiceUuid());
        }
        callback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                // The time is taken before posting, so a delay in the scheduler's queue doesn't
                // change when the device was seen.
                final long seen = SystemClock.elapsedRealtime();
                scanScheduler.postNow(new Runnable() {
                    @Override
                    public void run() {
                        Advertisement advertisement = Advertisement.create(device.getAddress(), rssi, scanRecord, seen);
                        // The result is dispatched before the advertisement is delivered.
                        dispatchResult(advertisement);
                        advertisement.deliver();
                    }
                });
            }
        };
        try {
            return getBluetoothAdapter().startLeScan(services.toArray(new UUID[0]), callback);
        } catch (SecurityException e) {
            // Without the permission no scan started, so the callback is cleared and a later
            // stopLeScan stops nothing.
            callback = null;
            return false;
        }
    }

    @Override
    public void cancelScan() {
        stopLeScan();
    }

    @Override
    public void stopScan() {
        stopLeScan();
    }

    @Override
    public void onScanCycleStart() {
        // The start and the end of a cycle both restart the scan.
        restartScan();
    }

    @Override
    public void onScanCycleEnd() {
        restartScan();
    }
}
