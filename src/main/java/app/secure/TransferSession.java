package app.secure;

import com.assaabloy.mobilekeys.api.ble.Device;

public interface TransferSession {

    boolean isLocked();
    void setState(int pState);

     boolean isPairedWith(Device pDevice);

    public void startScan();

    public boolean isEnabled();

    void clearSession();

    void setSessionKey( byte[] pValue );

    public byte[] getSessionKey();

    boolean isAdvertising();
}
