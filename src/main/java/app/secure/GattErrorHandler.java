package app.secure;

import android.bluetooth.BluetoothGatt;

/** Told when a GATT operation failed. */
public interface GattErrorHandler {
    void onGattError(BluetoothGatt gatt, GattException error);
}
