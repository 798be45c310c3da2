package app.secure;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.assaabloy.mobilekeys.api.ble.util.GattErrors;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GattCallbackHandler extends BluetoothGattCallback {

    private static final Logger LOG = LoggerFactory.getLogger(GattCallbackHandler.class);

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        GattErrors.connectionStateToString(newState);
        GattErrors.gattConnectionStatusToMessage(status);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        GattErrors.gattStatusToMessage(status);

        checkStatus(status, StringDecoder.decode("", '\u00b9', '\0'));
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        characteristic.toString();
        GattErrors.gattStatusToMessage(status);

        checkStatus(status, StringDecoder.decode("", '\u00be', '\0'));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        HexUtils.toHex(characteristic.getValue());
        GattErrors.gattStatusToMessage(status);

        checkStatus(status, StringDecoder.decode("", '\r', '\u0003'));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        characteristic.toString();
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    	descriptor.toString();
    	GattErrors.gattStatusToMessage(status);

        checkStatus(status, StringDecoder.decodeKeyed("", '\u00ab', '\u00c4', '\u0002'));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        descriptor.toString();
        GattErrors.gattStatusToMessage(status);

        checkStatus(status, StringDecoder.decodeKeyed("", '\u0014', '\u00ca', '\u0003'));
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        GattErrors.gattStatusToMessage(status);

    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        GattErrors.gattStatusToMessage(status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        GattErrors.gattStatusToMessage(status);

        checkStatus(status, StringDecoder.decodeKeyed("", '\u0013', '\u00f7', '\u0003'));
    }

    private void checkStatus(int status, String operation) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            GattErrors.gattStatusToMessage(status);
            throw new GattException(
                    StringDecoder.decodeKeyed("", '\u00b1', '\u00dd', '\0') + operation + StringDecoder.decodeKeyed("", 'p', '\u00e9', '\u0002') + status +  StringDecoder.decode("", '\u0095', '\0') + GattErrors.gattStatusToMessage(status) + StringDecoder.decode("", '\u0081', '\u0005'),
                    false);
        }
    }
}
