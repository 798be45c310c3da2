/*
 * Opens GATT connections at the KitKat API level, where MTU requests report false and
 * connection-priority changes do nothing. openGatt connects with the configured auto-connect flag,
 * then reflectively calls a hidden no-argument method on the new BluetoothGatt before returning
 * it.
 */
package app.secure

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Build

import com.assaabloy.mobilekeys.api.ble.util.UuidPair

import org.slf4j.Logger
import org.slf4j.LoggerFactory

@TargetApi(Build.VERSION_CODES.KITKAT)
open class LegacyGattConnector(
    context: Context,
    bleHost: BleHost,
    serviceUuidPerHandle: Map<Int, UuidPair>,
    sessionListener: SessionListener,
    config: Config,
    priorityMode: Config.PriorityMode
) : AbstractGattSession(context, bleHost, serviceUuidPerHandle, sessionListener, config, priorityMode) {

    private val logger: Logger = LoggerFactory.getLogger(LegacyGattConnector::class.java)!!

    override fun openGatt(device: BluetoothDevice, callback: GattCallbackHandler): BluetoothGatt? {
        // This three-argument connectGatt overload takes no transport choice; only the
        // auto-connect flag comes from config.
        val gatt = device.connectGatt(context, config.autoConnect(), callback)
        // The hidden call runs after connecting because it needs the newly created gatt object.
        invokeHiddenGattMethod(gatt)
        return gatt
    }

    override fun onMtuNegotiated(mtu: Int) {
        // The message is built but never emitted.
        StringBuilder(StringDecoder.decodeKeyedExtended("", '\u0003', '\u00f7', '\u0000')).append(mtu).append(')')
    }

    /**
     * Reflectively invokes a hidden no-argument method on the given [BluetoothGatt]; any failure is ignored.
     */
    private fun invokeHiddenGattMethod(gatt: BluetoothGatt) {
        try {
            // getMethod finds only a public method with no parameters by its decoded name; if none
            // exists, the NoSuchMethodException is caught below.
            val method = gatt.javaClass.getMethod(StringDecoder.decodeKeyed("", '\u008a', '\u0001'))
            method.invoke(gatt)
        } catch (e: Exception) {
        }
    }

    /**
     * Reports that no MTU update was requested.
     */
    override fun requestMtuUpdate(gatt: BluetoothGatt): Boolean = false

    /**
     * Priority changes are ignored at this API level.
     */
    override fun applyConnectionPriority(gatt: BluetoothGatt, priority: Int) { }

}
