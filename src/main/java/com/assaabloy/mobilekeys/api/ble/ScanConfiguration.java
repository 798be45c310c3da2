package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.util.SparseArray;

import app.secure.Config;
import app.secure.DefaultBleConfig;
import app.secure.MobileKeysContext;
import app.secure.ModeNotifier;

import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How to look for readers and open them: the GATT service and characteristic of each lock service code,
 * the opening trigger, the Bluetooth mode, the scan mode and the parameters of reader connections.
 * Listeners of the mode are told through {@link ModeNotifier}.
 */
public class ScanConfiguration extends ModeNotifier implements MobileKeysContext {

    private static final int SIGNAL_WINDOW = 5;
    private static final long SCAN_CLEANUP_INTERVAL_MS = 1000L;
    private static final long SCAN_TIMEOUT_MS = 5000L;

    /** How the signal of the readers found is smoothed. */
    public static final class ReaderScanningParams {
        private final SignalFilterCreator signalFilterCreator;

        ReaderScanningParams(SignalFilterCreator signalFilterCreator) {
            this.signalFilterCreator = signalFilterCreator;
        }

        public SignalFilterCreator getSignalFilterCreator() {
            return signalFilterCreator;
        }
    }

    private final Map<Integer, UuidPair> lockServiceCodeUuids;
    private final OpeningTriggerMediator rootOpeningTrigger;
    private final BluetoothMode bluetoothMode;
    private final ScanMode scanMode;
    private final Config readerConnectionParams;
    private final ReaderScanningParams readerScanningParams;

    private ScanConfiguration(Builder builder) {
        this.lockServiceCodeUuids = Collections.unmodifiableMap(new LinkedHashMap<>(builder.lockServiceCodeUuids));
        this.rootOpeningTrigger = builder.rootOpeningTrigger;
        this.bluetoothMode = builder.bluetoothMode;
        this.scanMode = builder.scanMode;
        this.readerConnectionParams = builder.readerConnectionParams;
        this.readerScanningParams = new ReaderScanningParams(new SignalFilterCreator() {
            @Override
            public SignalFilter createFilter(String deviceAddress) {
                return new SignalFilter(SIGNAL_WINDOW);
            }
        });
    }

    public OpeningTriggerMediator getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    public BluetoothMode bluetoothMode() {
        return bluetoothMode;
    }

    public Config getReaderConnectionParams() {
        return readerConnectionParams;
    }

    public ReaderScanningParams getReaderScanningParams() {
        return readerScanningParams;
    }

    @Override
    public Map<Integer, UuidPair> lockServiceCodeUuids() {
        return lockServiceCodeUuids;
    }

    /** None: the scanner filters by the service UUIDs alone. */
    @Override
    public ScanFilter.Builder scanFilterBuilder() {
        return null;
    }

    /** None: the scanner builds its settings from the scan mode. */
    @Override
    public ScanSettings scanSettings() {
        return null;
    }

    @Override
    public ScanMode scanMode() {
        return scanMode;
    }

    @Override
    public long scanCleanupInterval() {
        return SCAN_CLEANUP_INTERVAL_MS;
    }

    /** No vendor data beyond the default profile. */
    @Override
    public SparseArray<byte[]> defaultAdvertisementVendorData() {
        return new SparseArray<>();
    }

    @Override
    public RssiSensitivity rssiSensitivity() {
        return RssiSensitivity.NORMAL;
    }

    /** How long a reader stays listed after its last advertisement. */
    @Override
    public long scanTimeout() {
        return SCAN_TIMEOUT_MS;
    }

    public static class Builder {
        private final OpeningTriggerMediator rootOpeningTrigger;
        private final Map<Integer, UuidPair> lockServiceCodeUuids = new LinkedHashMap<>();
        private BluetoothMode bluetoothMode = BluetoothMode.CENTRAL;
        private ScanMode scanMode = ScanMode.OPTIMIZE_PERFORMANCE;
        private Config readerConnectionParams = new DefaultBleConfig();

        public Builder(OpeningTriggerMediator rootOpeningTrigger) {
            this.rootOpeningTrigger = rootOpeningTrigger;
        }

        /** The GATT service and characteristic of the readers of a lock service code. */
        public Builder addLockServiceCode(int lockServiceCode, UuidPair uuids) {
            lockServiceCodeUuids.put(lockServiceCode, uuids);
            return this;
        }

        public Builder setBluetoothMode(BluetoothMode bluetoothMode) {
            this.bluetoothMode = bluetoothMode;
            return this;
        }

        public Builder setScanMode(ScanMode scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public Builder setReaderConnectionParams(Config readerConnectionParams) {
            this.readerConnectionParams = readerConnectionParams;
            return this;
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(this);
        }
    }
}
