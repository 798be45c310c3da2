/*
 * Contract for a session that opens on a device, hands out outgoing fragments one at a time and
 * takes in received data.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.Device;

public interface TransferSession {

    boolean sendsFirst();
    void setMtu(int mtu);

     boolean open(Device device);

    public void close();

    public boolean hasFragmentsToSend();

    void restartDisconnectionTimer();

    void receive(byte[] data);

    public byte[] takeNextFragment();

    boolean isSessionOpen();
}
