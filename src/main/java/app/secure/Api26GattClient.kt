package app.secure

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Build
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

@TargetApi(Build.VERSION_CODES.O)
class Api26GattClient(
    context: Context, bleHost: BleHost, uuids: Map<Int, UuidPair>, sessionListener: SessionListener,
    config: Config, priorityProvider: Config.PriorityMode
) : MarshmallowGattConnector(context, bleHost, uuids, sessionListener, config, priorityProvider) {

    override fun openGatt(device: BluetoothDevice, handler: GattCallbackHandler): BluetoothGatt? {
        return device.connectGatt(
            context, priorityProvider.autoConnect(), handler,
            priorityProvider.transportFlags(), priorityProvider.physicalFlags()
        )
    }

}
