/*
 * Runs Bluetooth LE advertising for a peripheral whose content comes from PeripheralSettings: a
 * connectable advertisement carrying a derived service UUID, plus an optional non-connectable
 * beacon frame when beacons are enabled. startAdvertising arms a repeating timeout timer and
 * launches both advertisements. The system reports back through two long-lived AdvertiseCallback
 * objects that forward success and failure to the base class. stopAdvertising must pass those same
 * callback instances, because the platform identifies each running advertisement by its callback.
 * When the timer fires, onComplete restarts advertising if it is still active.
 */
package app.secure;

import android.annotation.TargetApi;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.util.AdvertisementErrorCodeUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.mobilekeys.common.tools.StringUtils;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(21)
public class BleAdvertiser extends BaseAdvertiser implements Callback<Object> {
    private static final Logger logger = LoggerFactory.getLogger(BleAdvertiser.class);
    private final BluetoothLeAdvertiser leAdvertiser;
    private final RepeatingTimer<Object> timeoutScheduler;
    private final AdvertiseCallback connectableCallback;
    private final AdvertiseCallback nonConnectableCallback;
    /**
     * Ten minutes, or 600000 ms, handed to the RepeatingTimer whose firing drives onComplete.
     */
    private static final long advertiseTimeoutMillis = TimeUnit.MINUTES.toMillis(10);

    public BleAdvertiser(Context context, 
                         TaskScheduler scheduler, 
                         PeripheralSettings config, 
                         ConnectionListener listener) {
        super(scheduler, context, config, listener);
        
        // Below API 21 there is no LE advertiser API, so construction fails with a
        // RuntimeException instead of leaving the final fields unset.
        if (Build.VERSION.SDK_INT >= 21) {
            this.timeoutScheduler = new RepeatingTimer<>(
                scheduler, this, advertiseTimeoutMillis);
            
            // The adapter can return null here when Bluetooth is off; every start and stop path
            // checks leAdvertiser for null and then skips the system call.
            this.leAdvertiser = bluetoothManager()
                .getAdapter().getBluetoothLeAdvertiser();

            // Forwards connectable-advertising results to the base class; the instance is kept in
            // a field so stopConnectableAdvertising can pass the same object back to the system.
            class ConnectableCb extends AdvertiseCallback {
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    BleAdvertiser.this.onAdvertiseStarted();
                    getLogger();
                }

                @Override
                public void onStartFailure(int errorCode) {
                    getLogger();
                    AdvertisementErrorCodeUtils.asString(errorCode);
                    BleAdvertiser.this.onAdvertiseStartFailed();
                }
            }
            this.connectableCallback = new ConnectableCb();

            // Plays the same role as ConnectableCb for the beacon advertisement, forwarding to the
            // non-connectable hooks instead.
            class NonConnectableCb extends AdvertiseCallback {
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    BleAdvertiser.this.onNonConnectableStarted();
                    getLogger();
                }

                @Override
                public void onStartFailure(int errorCode) {
                    getLogger();
                    AdvertisementErrorCodeUtils.asString(errorCode);
                    BleAdvertiser.this.onNonConnectableStartFailed();
                }
            }
            this.nonConnectableCallback = new NonConnectableCb();
        } else {
            throw new RuntimeException(StringDecoder.decodeTableKeyed("", '\u00b3',
                '\u00b2', '\0'));
        }
    }

    @Override
    public boolean startAdvertising() {
        // The timer is armed before starting so a later onComplete can restart the session; it is
        // armed even when leAdvertiser is null.
        timeoutScheduler.schedule();
        startConnectableAdvertising();

        if (settings().isBeaconEnabled()) {
            startNonConnectableAdvertising();
        }
        // Always reports true; the real start outcome arrives later through the callbacks.
        return true;
    }

    @Override
    public boolean stopAdvertising() {
        timeoutScheduler.cancel();
        stopConnectableAdvertising();
        stopNonConnectableAdvertising();
        return true;
    }

    @Override
    public boolean isBluetoothEnabled() {
        return BleSupportHelper.isBleEnabled(appContext());
    }

    /**
     * Timer callback; restart() is requested only while isAdvertising() reports true, so a timer
     * firing after a stop does nothing.
     */
    @Override
    public void onComplete(Object data) {
        if (isAdvertising()) {
            restart();
        }
    }

    @TargetApi(21)
    private void startConnectableAdvertising() {
        PeripheralSettings cfg = settings();
        
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
            .setAdvertiseMode(cfg.getAdvertiseMode())
            .setConnectable(true)
            .setTxPowerLevel(cfg.getTxPower())
            .build();
            
        // The adapter name is changed only when a device name is configured, and the same check
        // decides whether the name goes into the packet.
        if (!StringUtils.isEmpty(cfg.getDeviceName())) {
            bluetoothManager().getAdapter().setName(cfg.getDeviceName());
        }
        
        UUID serviceUuid = CommunicationProfile.toServiceUuid(
            cfg.getServiceUuidPrefix(), cfg.getProtocolId());
            
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder()
            .setIncludeDeviceName(!StringUtils.isEmpty(cfg.getDeviceName()))
            .setIncludeTxPowerLevel(true)
            .addServiceUuid(new ParcelUuid(serviceUuid));
            
        AdvertiseData data;
        AdvertiseData scanResponse;
        // Secure mode puts the short opening-type and priority payload into the primary
        // advertisement and sends no scan response. Otherwise the primary packet holds only the
        // name, TX power and service UUID, and the full state encoding goes in the scan response,
        // which only scanners that request it will read.
        if (cfg.isSecure()) {
            byte[] manufacturerData = CommunicationProfile.encodeOpeningTypes(
                cfg.getOpeningTypes(), cfg.getPriority());
            dataBuilder.addManufacturerData(cfg.getManufacturerId(), manufacturerData);
            data = dataBuilder.build();
            serviceUuid.toString();
            HexUtils.toHex(manufacturerData);
            scanResponse = null;
        } else {
            data = dataBuilder.build();
            byte[] manufacturerData = CommunicationProfile.encodeAdvertisement(
                cfg.getOpeningTypes(), 
                cfg.getPriority(),
                cfg.getMaxRetries(), 
                cfg.getRetryCount(), 
                cfg.getTimeoutMs(),
                cfg.isOpen(), 
                cfg.isPaired(), 
                cfg.isSecure(), 
                cfg.isConnected(), 
                cfg.getVersion(), 
                cfg.getFlags());
            serviceUuid.toString();
            HexUtils.toHex(manufacturerData);
            scanResponse = new AdvertiseData.Builder()
                .addManufacturerData(settings().getManufacturerId(), manufacturerData)
                .build();
        }
        
        // When leAdvertiser is null nothing starts and connectableCallback is never invoked.
        if (leAdvertiser != null) {
            if (scanResponse == null) {
                leAdvertiser.startAdvertising(settings, data, connectableCallback);
            } else {
                leAdvertiser.startAdvertising(settings, data, scanResponse, connectableCallback);
            }
        }
    }

    @TargetApi(21)
    private void stopConnectableAdvertising() {
        if (leAdvertiser != null) {
            leAdvertiser.stopAdvertising(connectableCallback);
        }
        // The base class is notified even if no system call was made.
        super.onConnectableStopped();
    }

    @TargetApi(21)
    private void startNonConnectableAdvertising() {
        PeripheralSettings cfg = settings();
        bluetoothManager().getAdapter().setName(cfg.getDeviceName());
        
        // The label hex must decode to at least four bytes, since indexes 0 to 3 are read below; a
        // shorter label throws ArrayIndexOutOfBoundsException.
        byte[] label = HexUtils.toBytes(cfg.getLabel());
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        ByteBuffer buffer = ByteBuffer.allocate(24);
        
        UUID companyUuid = CommunicationProfile.toCompanyUuid(
            cfg.getBeaconUuidPrefix(), cfg.getProtocolId());
            
        // ByteBuffer is big-endian by default, so the 16 bytes hold the most significant half
        // followed by the least significant half, in the UUID's string order.
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(companyUuid.getMostSignificantBits());
        bb.putLong(companyUuid.getLeastSignificantBits());
        byte[] uuidBytes = bb.array();
        
        // iBeacon frame: 0x02 0x15, 16-byte UUID, 4 label bytes, measured power
        buffer.put(0, (byte) 2);
        buffer.put(1, (byte) 21);
        // Copies uuidBytes[0..15] into positions 2 to 17; for example, position 2 gets
        // uuidBytes[0] and position 17 gets uuidBytes[15].
        for (int i = 2; i <= 17; i++) {
            buffer.put(i, uuidBytes[i - 2]);
        }
        buffer.put(18, label[0]);
        buffer.put(19, label[1]);
        buffer.put(20, label[2]);
        buffer.put(21, label[3]);
        // Stored as a signed byte, -75 is 0xB5; position 23 of the 24-byte buffer is never written
        // and stays zero.
        buffer.put(22, (byte) -75);
        
        dataBuilder.addManufacturerData(76, buffer.array());
        AdvertiseData data = dataBuilder.build();
        
        // The 60000 ms timeout makes the system stop the beacon on its own after one minute,
        // independently of the ten-minute timer.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
            .setAdvertiseMode(cfg.getAdvertiseMode())
            .setConnectable(false)
            .setTimeout(60000)
            .setTxPowerLevel(cfg.getTxPower())
            .build();
            
        if (leAdvertiser != null) {
            leAdvertiser.startAdvertising(settings, data, nonConnectableCallback);
        }
    }

    @TargetApi(21)
    private void stopNonConnectableAdvertising() {
        if (leAdvertiser != null) {
            leAdvertiser.stopAdvertising(nonConnectableCallback);
        }
        super.onNonConnectableStopped();
    }

    public static Logger getLogger() {
        return logger;
    }
}
