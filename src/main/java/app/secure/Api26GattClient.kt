/*
 * Opens GATT connections on API 26 and later; it inherits everything from MarshmallowGattConnector
 * and changes only how the connection is opened, so that config-chosen transport and PHY flags
 * reach the platform call.
 */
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
    config: Config, priorityMode: Config.PriorityMode
) : MarshmallowGattConnector(context, bleHost, uuids, sessionListener, config, priorityMode) {

    override fun openGatt(device: BluetoothDevice, handler: GattCallbackHandler): BluetoothGatt? {
        // The five-argument connectGatt sends the handler's callbacks together with the
        // autoConnect, transport and PHY values read from config on each call.
        return device.connectGatt(
            context, config.autoConnect(), handler,
            config.transportFlags(), config.physicalFlags()
        )
    }

}
