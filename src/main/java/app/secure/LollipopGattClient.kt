/*
 * Adds Lollipop-era connection handling on top of LegacyGattConnector. It opens GATT with the
 * three-argument connectGatt, optionally asks for a larger MTU, and requests connection
 * priorities. Each request first moves the session state, and a negotiated MTU is passed on to the
 * current connection.
 */
package app.secure

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Build
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.util.GattErrors
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import org.slf4j.LoggerFactory

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
open class LollipopGattClient(
    context: Context, bleHost: BleHost, uuids: Map<Int, UuidPair>,
    sessionListener: SessionListener, config: Config,
    priorityMode: Config.PriorityMode
) : LegacyGattConnector(context, bleHost, uuids, sessionListener, config, priorityMode) {

    private val logger = LoggerFactory.getLogger(LollipopGattClient::class.java)

    override fun openGatt(device: BluetoothDevice, handler: GattCallbackHandler): BluetoothGatt? {
        return device.connectGatt(context, config.autoConnect(), handler)
    }

    override fun requestMtuUpdate(gatt: BluetoothGatt): Boolean {
        // When negotiation is disabled this returns false and leaves the state unchanged.
        // Otherwise it returns requestMtu's result, which reports whether the request was started.
        return if (config.shouldNegotiateMtu()) {
            setState(SessionState.REQUESTING_MTU_UPDATE)
            // Request the largest MTU the BLE stack allows
            gatt.requestMtu(MAX_MTU)
        } else {
            false
        }
    }

    override fun applyConnectionPriority(gatt: BluetoothGatt, priority: Int) {
        // A priority of -1 is skipped, so neither the state nor the GATT is touched.
        if (priority == -1) return

        GattErrors.connectionPriorityToString(priority)
        setState(SessionState.REQUEST_CONNECTION_PRIORITY)
        gatt.requestConnectionPriority(priority)
    }

    override fun onMtuNegotiated(mtu: Int) {
        // If no connection exists, the negotiated MTU is dropped.
        connection?.setMtu(mtu)
    }

}
