package app.secure;

import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

/** A device found by scanning: what its advertisements tell and how strong they come in. */
public abstract class ScanDevice extends Device {

    protected ScanDevice(String address, String name) {
        super(address, name);
    }

    /** What the last advertisement told about the device. */
    public abstract ProfileConfig info();

    /** The signal of the device's advertisements. */
    public abstract SignalFilter scanRecord();

    /** Takes in a new advertisement of the device. */
    public abstract void update(Advertisement advertisement, ProfileConfig profile, RssiSensitivity sensitivity);
}
