/*
 * Forwards each GATT callback of a reader connection through the host's postNow. There it first
 * runs the base handler and then the matching session method. A GattException thrown by either
 * goes to the session's onGattError; other exceptions are not caught here. Descriptor and
 * characteristic writes both end in the session's onWriteCompleted.
 */
package app.secure;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Hands the GATT callbacks of a reader connection to its session on the BLE thread. A failed operation or
 * a failure inside the session goes to the session's error handler.
 */
public class GattSessionCallback extends GattCallbackHandler {

    private final BleHost host;
    private final AbstractGattSession session;

    public GattSessionCallback(BleHost host, AbstractGattSession session) {
        this.host = host;
        this.session = session;
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        run(gatt, new Runnable() {
            @Override
            public void run() {
                // The base handler runs first; if it throws a GattException, the session call is
                // skipped and the error goes to onGattError.
                GattSessionCallback.super.onConnectionStateChange(gatt, status, newState);
                session.onConnectionStateChange(gatt, status, newState);
            }
        });
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        run(gatt, new Runnable() {
            @Override
            public void run() {
                GattSessionCallback.super.onServicesDiscovered(gatt, status);
                session.onServicesDiscovered(gatt, status);
            }
        });
    }

    @Override
    public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
        run(gatt, new Runnable() {
            @Override
            public void run() {
                GattSessionCallback.super.onMtuChanged(gatt, mtu, status);
                session.onMtuChanged(gatt, mtu, status);
            }
        });
    }

    @Override
    public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        run(gatt, new Runnable() {
            @Override
            public void run() {
                GattSessionCallback.super.onDescriptorWrite(gatt, descriptor, status);
                // subscribed: the session may now send what it has
                session.onWriteCompleted(gatt);
            }
        });
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                      final int status) {
        run(gatt, new Runnable() {
            @Override
            public void run() {
                GattSessionCallback.super.onCharacteristicWrite(gatt, characteristic, status);
                // The write status is not looked at here; the session hears of the completion
                // either way.
                session.onWriteCompleted(gatt);
            }
        });
    }

    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        // The value is read on the callback's thread, so the posted work gets the bytes as they
        // were at this notification, not what the shared characteristic holds later.
        final byte[] value = characteristic.getValue();
        run(gatt, new Runnable() {
            @Override
            public void run() {
                GattSessionCallback.super.onCharacteristicChanged(gatt, characteristic);
                session.onDataReceived(gatt, value);
            }
        });
    }

    /**
     * Wraps the work so that a GattException becomes a call to the session's error handler on the
     * same posted run.
     */
    private void run(final BluetoothGatt gatt, final Runnable work) {
        host.postNow(new Runnable() {
            @Override
            public void run() {
                try {
                    // Work posted later runs after this one, because every callback goes through
                    // the same postNow.
                    work.run();
                } catch (GattException e) {
                    session.onGattError(gatt, e);
                }
            }
        });
    }
}
