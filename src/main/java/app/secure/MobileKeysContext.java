/*
 * Scan settings that BleScanController keeps as scanConfig: lock service UUIDs keyed by integer,
 * filter and settings objects, scan mode, RSSI sensitivity, default vendor data, and cleanup and
 * timeout values.
 */
package app.secure;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.util.SparseArray;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

public interface MobileKeysContext {

	Map<Integer, UuidPair> lockServiceCodeUuids();

	ScanFilter.Builder scanFilterBuilder();

	ScanSettings scanSettings();

	ScanMode scanMode();

	long scanCleanupInterval();

	SparseArray<byte[]> defaultAdvertisementVendorData();

	RssiSensitivity rssiSensitivity();

	long scanTimeout();
}
