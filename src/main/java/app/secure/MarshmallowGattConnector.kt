/*
 * Extends the Lollipop GATT client for Marshmallow and later by opening connections with an
 * explicit transport taken from config; every other behaviour is inherited.
 */
package app.secure

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Build

import com.assaabloy.mobilekeys.api.ble.util.UuidPair

@TargetApi(Build.VERSION_CODES.M)
open class MarshmallowGattConnector(
    context: Context,
    bleHost: BleHost,
    serviceUuidPerHandle: Map<Int, UuidPair>,
    sessionListener: SessionListener,
    config: Config,
    priorityMode: Config.PriorityMode
) : LollipopGattClient(context, bleHost, serviceUuidPerHandle, sessionListener, config, priorityMode) {

    /**
     * The four-argument connectGatt overload, added in API 23, lets transportFlags() choose the
     * transport.
     */
    override fun openGatt(device: BluetoothDevice, callback: GattCallbackHandler): BluetoothGatt? =
        device.connectGatt(context, config.autoConnect(), callback, config.transportFlags())

}
