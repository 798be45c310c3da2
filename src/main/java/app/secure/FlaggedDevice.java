/*
 * Extends Device with a mutable enabled flag, which stays false until setEnabled is called.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.Device;

public class FlaggedDevice extends Device {
    private boolean enabled;

    public FlaggedDevice(String address, String name) {
        super(address, name);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
