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
		return bН041DН041D041DН().getRssi();
	}

	@Override
	public int rawRssi() {
		return bН041DН041D041DН().getRawRssi();
	}

	@Override
	public long lastScanTimeStamp() {
		return bН041DН041D041DН().getLastScanTimeStamp();
	}

	@Override
	public Collection<Long> scanHistory() {
		return bН041DН041D041DН().getScanHistory();
	}

	@Override
	public Movement getMovement() {
		return b041DНН041D041DН();
	}

	public CommunicationProfileVersion getProfileVersion() {
		return bЮЮ042EЮЮ042E.getProfile().getProfileVersion();
	}

	public ReaderDevice toSnapshot() {
		return new ReaderDevice(bН041DН041D041DН().getRssi(), bН041DН041D041DН().getRawRssi(),
				bН041DН041D041DН().getLastScanTimeStamp(), address(), getName(),
				bЮЮ042EЮЮ042E, b041DНН041D041DН(),
				bН041DН041D041DН().getScanHistory());
	}
}
