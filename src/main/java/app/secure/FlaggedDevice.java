package app.secure;

import com.assaabloy.mobilekeys.api.ble.Device;

public class FlaggedDevice extends Device {
    private boolean enabled;

    public FlaggedDevice(String name, String address) {
        super(name, address);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
