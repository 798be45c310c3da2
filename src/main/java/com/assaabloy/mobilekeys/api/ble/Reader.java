package com.assaabloy.mobilekeys.api.ble;

import app.secure.Advertisement;
import app.secure.ProfileConfig;
import app.secure.ScanDevice;

import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

import java.util.Collection;

/**
 * A reader found by scanning: what it advertises (its profile) and the signal of its advertisements,
 * smoothed by its signal filter.
 */
public class Reader extends ScanDevice {

    private static final int DEFAULT_WINDOW = 5;
    private static final int MOVEMENT_DB = 3;

    /** The profile from the reader's last advertisement. */
    protected ProfileConfig config;

    private final SignalFilter filter;

    public Reader(String mac, String name, ProfileConfig config) {
        this(mac, name, config, new SignalFilter(DEFAULT_WINDOW));
    }

    public Reader(String mac, String name, ProfileConfig config, SignalFilter filter) {
        super(mac, name);
        this.config = config;
        this.filter = filter;
    }

    /** The reader's signal filter. */
    protected SignalFilter signalFilter() {
        return filter;
    }

    /** Whether the last scan came in stronger or weaker than the smoothed signal. */
    protected Movement movement() {
        if (filter.getScanHistory().size() < 2) {
            return Movement.STILL;
        }
        int trend = filter.getRawRssi() - filter.getRssi();
        if (trend >= MOVEMENT_DB) {
            return Movement.APPROACHING;
        }
        return trend <= -MOVEMENT_DB ? Movement.LEAVING : Movement.STILL;
    }

    public int rssi() {
        return filter.getRssi();
    }

    public int rawRssi() {
        return filter.getRawRssi();
    }

    public long lastScanTimeStamp() {
        return filter.getLastScanTimeStamp();
    }

    public Collection<Long> scanHistory() {
        return filter.getScanHistory();
    }

    public Movement getMovement() {
        return movement();
    }

    public boolean supportsOpeningType(OpeningType openingType) {
        return config.getProfile().supportsOpeningType(openingType);
    }

    /** Whether the reader opens with enhanced tap, which its extended profile tells. */
    public boolean isEnhancedTapSupported() {
        return config.getProfile().isExtended();
    }

    /** The address at which the reader can be opened over the network, or null. */
    public String networkAddress() {
        return config.getProfile().getDeviceName();
    }

    public boolean isNetworkSupported() {
        return networkAddress() != null;
    }

    @Override
    public ProfileConfig info() {
        return config;
    }

    @Override
    public SignalFilter scanRecord() {
        return filter;
    }

    @Override
    public void update(Advertisement advertisement, ProfileConfig profile, RssiSensitivity sensitivity) {
        config = profile;
        filter.addScan(advertisement.rssi(), advertisement.timestampMs());
    }
}
