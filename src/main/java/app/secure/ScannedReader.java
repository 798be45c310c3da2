/*
 * Reader subclass whose signal getters all read live values from its signal filter on each call.
 * toSnapshot copies the current RSSI, raw RSSI, timestamp, history, address, name, config and
 * movement into a ReaderDevice.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.Movement;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;
import com.assaabloy.mobilekeys.api.ble.profile.CommunicationProfileVersion;

import java.util.Collection;

public class ScannedReader
		extends Reader {
	private static final int DEFAULT_SCAN_COUNT = 5;
	private int cachedRssi = -2147483648;

	public ScannedReader(String mac, String name, ProfileConfig config) {
		super(mac, name, config);
	}

	public ScannedReader(String mac, String name, ProfileConfig config, SignalFilter filter) {
		super(mac, name, config, filter);
	}

	@Override
	public int rssi() {
		return signalFilter().getRssi();
	}

	@Override
	public int rawRssi() {
		return signalFilter().getRawRssi();
	}

	@Override
	public long lastScanTimeStamp() {
		return signalFilter().getLastScanTimeStamp();
	}

	@Override
	public Collection<Long> scanHistory() {
		return signalFilter().getScanHistory();
	}

	@Override
	public Movement getMovement() {
		return movement();
	}

	public CommunicationProfileVersion getProfileVersion() {
		return config.getProfile().getProfileVersion();
	}

	/**
	 * Calls signalFilter once per value, so the copied fields come from separate reads of the
	 * filter.
	 */
	public ReaderDevice toSnapshot() {
		return new ReaderDevice(signalFilter().getRssi(), signalFilter().getRawRssi(),
				signalFilter().getLastScanTimeStamp(), address(), getName(),
				config, movement(),
				signalFilter().getScanHistory());
	}
}
