/*
 * Runs a Bluetooth LE GATT server that serves one client at a time. It relays the client's writes
 * into a TransferSession and sends the session's outgoing fragments back as notifications.
 * startServer opens the server and publishes one primary service with one characteristic. The
 * public handlers (connect, subscribe, onWrite, respond, onMtuChanged, unsubscribe,
 * removeConnection) each act only when the calling device's address matches the single stored
 * connection. Every state change is kept in state and reported to profileStore, which also
 * supplies the session for each newly connected device.
 */
package app.secure

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.common.tools.HexUtils

import java.util.UUID

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class GattServerController(taskScheduler: TaskScheduler, context: Context, listener: ProfileStore, config: PeripheralSettings) : BleAdvertiserBase(taskScheduler, context, listener, config) {

    private val logger: Logger = LoggerFactory.getLogger(GattServerController::class.java)!!
    /**
     * Holds at most one client; while it is set, connect cancels any other device instead of
     * replacing it.
     */
    private var connection: ActiveConnection? = null
    private var callback: GattCallbacks? = null
    private var server: BluetoothGattServer? = null
    private var serviceUuid: UUID? = null
    private var characteristicUuid: UUID? = null
    /**
     * Last value passed to setState, starting at CLOSED. removeConnection reports it to the
     * profile store before overwriting it with DISCONNECTED, so the store sees the state the link
     * ended in.
     */
    private var state: SessionState = SessionState.CLOSED

    override fun startServer(): Boolean {
        val config = config
        // Both UUIDs come from configured prefixes combined with txPower. They are kept in fields
        // because notifyClient looks the characteristic up again by these UUIDs.
        val serviceUuid = CommunicationProfile.toServiceUuid(config.serviceUuidPrefix, config.txPower)
        this.serviceUuid = serviceUuid
        val characteristicUuid = CommunicationProfile.toUuid(config.characteristicUuidPrefix, config.txPower)
        this.characteristicUuid = characteristicUuid
        val callback = GattCallbacks(controller, this)
        this.callback = callback
        // The callback has to exist before the server can be opened. If openGattServer returns
        // null, the method returns false, but the UUID and callback fields have already been
        // assigned.
        val server = bluetoothManager.openGattServer(context, callback)
        if (server != null) {
            this.server = server
            "${MessageStrings.decodeKeyed("", '\u00f1', '\u0001')}${server.hashCode().toHex8()}"
            val clientCharacteristicConfigUuid = UUID.fromString(config.clientConfigDescriptorUuid)
            "${MessageStrings.decodeTableKeyed("", 'Z', '\u0001', '\u0003')}$serviceUuid${MessageStrings.decodeKeyed("", '#', '\u0002')}$characteristicUuid${MessageStrings.decodeTableKeyed("", 'V', '\u00dc', '\u0001')}$clientCharacteristicConfigUuid"

            // The server only exists after openGattServer returns, so the callback created earlier
            // is handed the reference now.
            callback.setGattServer(server)

            // Client configuration descriptor, with its UUID taken from config and its initial
            // value set to notifications enabled.
            val descriptor = BluetoothGattDescriptor(clientCharacteristicConfigUuid, BluetoothGattCharacteristic.PERMISSION_WRITE or BluetoothGattCharacteristic.PERMISSION_READ)
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            // Notify plus write-without-response: the client's writes are not acknowledged at the
            // GATT level, and all replies travel as notifications.
            val characteristic = BluetoothGattCharacteristic(characteristicUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE or BluetoothGattCharacteristic.PERMISSION_READ)
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
            characteristic.addDescriptor(descriptor)
            val service = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            service.addCharacteristic(characteristic)
            // On Android, addService completes asynchronously; its result is reported through the
            // server callback rather than here.
            server.addService(service)

            profileStore.onSessionOpened()
            return true
        }
        return false
    }

    /**
     * Removes the connection before closing the server, so the profile store hears about the
     * disconnect and the session is closed. Returns true even when no server was open.
     */
    override fun stopServer(): Boolean {
        val server = server
        if (server != null) {
            "${MessageStrings.decodeTableKeyed("", 'W', 'a', '\u0003')}${server.hashCode().toHex8()}"
            connection?.let { removeConnection(it.bluetoothDevice) }
            server.close()
            this.server = null
            callback = null
            serviceUuid = null
            characteristicUuid = null
            profileStore.onSessionClosed()
        }
        return true
    }

    fun connect(device: BluetoothDevice) {
        val server = server
        if (server != null) {
            // autoConnect is false, so this requests a direct connection to the device that
            // reached the server.
            server.connect(device, false)
            val cancel = { reason: String ->
                server.cancelConnection(device)
                Unit
            }
            val existingConnection = connection
            // A second device is cancelled while the first is still connected; the first
            // connection stays untouched.
            if (existingConnection != null) {
                cancel("${MessageStrings.decodeTableKeyed("", '\u00ca', 'g', '\u0003')}${existingConnection.bluetoothDevice.address}${MessageStrings.decodeKeyed("", '\u00b0', '\u0001')}${device.address}")
            } else {
                "${MessageStrings.decodeKeyed("", '\u0085', '\u0003')}${device.address}"
                val flaggedClientDevice = FlaggedDevice(device.address, device.name)
                val storedSession = profileStore.onDeviceDiscovered(flaggedClientDevice)
                // A connection is recorded only when the profile store returns a session and that
                // session opens for this device; otherwise the link is cancelled and connection
                // stays null.
                if (storedSession != null && storedSession.open(flaggedClientDevice)) {
                    connection = ActiveConnection(flaggedClientDevice, device, storedSession)
                    setState(SessionState.CONNECTED)
                } else {
                    cancel("${MessageStrings.decodeTableKeyed("", 'n', 'y', '\u0003')}${flaggedClientDevice.address()}")
                }
            }
        }
    }

    /**
     * Drops any current client as a timeout. TIMEOUT is set before removeConnection, so
     * onDeviceDisconnect receives TIMEOUT before the state moves to DISCONNECTED. Advertising
     * restarts when restart is true, whether or not a server exists.
     */
    override fun applyAdvertiseState(restart: Boolean) {
        val server = server
        if (server != null) {
            val c = connection
            if (c != null) {
                "${MessageStrings.decodeKeyed("", 'A', '\u0005')}${c.bluetoothDevice.address}"
                server.cancelConnection(c.bluetoothDevice)
                setState(SessionState.TIMEOUT)
                removeConnection(c.bluetoothDevice)
                connection = null
            }
        }
        if (restart) {
            restartAdvertising()
        }
    }

    // Returns the active connection if it belongs to the given device, otherwise calls onError.
    private fun requireConnection(callback: String, bluetoothDevice: BluetoothDevice, onError: () -> Nothing): ActiveConnection {
        val c = connection
        if (c == null) {
            "$callback${MessageStrings.decodeKeyed("", '\u0015', '\u0005')}"
            onError()
        } else if (bluetoothDevice.address != c.bluetoothDevice.address) {
            "${MessageStrings.decodeTableKeyed("", '\u00eb', '\u00ef', '\u0000')}${bluetoothDevice.address}${MessageStrings.decodeTableKeyed("", '-', '\\', '\u0000')}${c.bluetoothDevice.address}"
            onError()
        }
        return c
    }

    /**
     * Acts only for the device of the current connection; a null connection or a different address
     * changes nothing. Order: report the disconnect with the prior state, close the session, then
     * mark DISCONNECTED.
     */
    fun removeConnection(device: BluetoothDevice) {
        val message = MessageStrings.decodeKeyed("", '\'', '\u0004')
        val c = connection
        if (c == null) {
            "$message${MessageStrings.decodeKeyed("", '`', '\u0000')}"
        } else if (device.address != c.bluetoothDevice.address) {
            "${MessageStrings.decodeKeyed("", '@', '\u0001')}${device.address}${MessageStrings.decodeTableKeyed("", 'k', '\u00ec', '\u0002')}${c.bluetoothDevice.address}"
        } else {
            profileStore.onDeviceDisconnect(c.clientDevice, state)
            c.session.close()
            setState(SessionState.DISCONNECTED)
            connection = null
        }
    }

    fun subscribe(device: BluetoothDevice) {
        val message = MessageStrings.decodeKeyed("", '7', '\u0003')
        val c = connection
        if (c == null) {
            "$message${MessageStrings.decodeKeyed("", 'X', '\u0003')}"
        } else if (device.address != c.bluetoothDevice.address) {
            "${MessageStrings.decodeKeyed("", '+', '\u0003')}${device.address}${MessageStrings.decodeKeyed("", '\u007f', '\u0001')}${c.bluetoothDevice.address}"
        } else {
            // This flag is what notifyClient checks, so notifications start flowing only after the
            // client subscribes.
            c.clientDevice.isEnabled = true
            setState(SessionState.SUBSCRIBED)
            bindConnection(c, device)
        }
    }

    /**
     * Continues an outgoing transfer: each call sends at most one more fragment, or switches to
     * RECEIVE when none remain.
     */
    fun respond(device: BluetoothDevice) {
        device.address
        val message = MessageStrings.decodeKeyed("", 'V', '\u0002')
        val c = connection
        if (c == null) {
            "$message${MessageStrings.decodeKeyed("", 'D', '\u0005')}"
        } else if (device.address != c.bluetoothDevice.address) {
            "${MessageStrings.decodeKeyed("", 'i', '\u0001')}${device.address}${MessageStrings.decodeKeyed("", '9', '\u0001')}${c.bluetoothDevice.address}"
        } else {
            bindConnection(c, device)
            continueTransfer(c.session, device.address)
        }
    }

    /**
     * Returns false when there is no server, no connection, a different address, or the client has
     * not subscribed. The final false argument to notifyCharacteristicChanged asks for a
     * notification rather than an indication.
     */
    override fun notifyClient(deviceAddress: String, data: ByteArray): Boolean {
        val server = server
        if (server != null) {
            val connection = connection
            if (connection != null && connection.clientDevice.address() == deviceAddress && connection.clientDevice.isEnabled) {
                val characteristic: BluetoothGattCharacteristic = server.getService(serviceUuid).getCharacteristic(characteristicUuid)
                characteristic.setValue(data)
                return server.notifyCharacteristicChanged(connection.bluetoothDevice, characteristic, false)
            }
        }
        return false
    }

    /**
     * Restarts the session's disconnection timer, feeds the bytes into the session, then sends the
     * first pending fragment. For example, if the session then holds three fragments, this call
     * sends one, two respond calls send the rest, and a fourth respond sets RECEIVE.
     */
    fun onWrite(device: BluetoothDevice, value: ByteArray) {
        val message = MessageStrings.decodeKeyed("", 'W', '\u0003')
        val c = connection
        if (c == null) {
            "$message${MessageStrings.decodeKeyed("", '\u008b', '\u0005')}"
        } else if (device.address != c.bluetoothDevice.address) {
            "${MessageStrings.decodeTableKeyed("", '/', '\u00a3', '\u0001')}${device.address}${MessageStrings.decodeTableKeyed("", '\u00e6', '\u00ae', '\u0000')}${c.bluetoothDevice.address}"
        } else {
            c.session.restartDisconnectionTimer()
            bindConnection(c, device)
            HexUtils.toHex(value)
            device.address
            c.session.receive(value)
            continueTransfer(c.session, device.address)
        }
    }

    fun unsubscribe(device: BluetoothDevice) {
        val message = MessageStrings.decodeTableKeyed("", '@', 'v', '\u0000')
        val c = connection
        if (c == null) {
            "$message${MessageStrings.decodeKeyed("", '\u001a', '\u0004')}"
        } else if (device.address != c.bluetoothDevice.address) {
            "${MessageStrings.decodeKeyed("", '\u001f', '\u0000')}${device.address}${MessageStrings.decodeKeyed("", '\u000b', '\u0000')}${c.bluetoothDevice.address}"
        } else {
            // With the flag cleared, notifyClient returns false for this client until it
            // subscribes again.
            c.clientDevice.isEnabled = false
            bindConnection(c, device)
            setState(SessionState.UNSUBSCRIBED)
        }
    }

    /**
     * Sends one fragment per call and ignores whether notifyClient succeeded, so a failed send
     * does not leave a TRANSMIT state unreported.
     */
    private fun continueTransfer(session: TransferSession, deviceAddress: String) {
        if (session.hasFragmentsToSend()) {
            setState(SessionState.TRANSMIT)
            val fragment = session.takeNextFragment()
            notifyClient(deviceAddress, fragment)
        } else {
            setState(SessionState.RECEIVE)
        }
    }

    fun onMtuChanged(device: BluetoothDevice, newMtu: Int) {
        val message = MessageStrings.decodeTableKeyed("", '\u009f', '\u008c', '\u0003')
        val c = connection
        if (c == null) {
            "$message${MessageStrings.decodeKeyed("", '\u0013', '\u0005')}"
        } else if (device.address != c.bluetoothDevice.address) {
            "${MessageStrings.decodeKeyed("", 'R', '\u0002')}${device.address}${MessageStrings.decodeTableKeyed("", '\u00bd', 'm', '\u0002')}${c.bluetoothDevice.address}"
        } else {
            bindConnection(c, device)
            // Passes the negotiated MTU to the session; nothing else changes here.
            c.session.setMtu(newMtu)
        }
    }

    /**
     * The data class copy keeps clientDevice and session and replaces only the BluetoothDevice
     * object with the one from the latest callback.
     */
    private fun bindConnection(conn: ActiveConnection, device: BluetoothDevice) {
        connection = conn.copy(bluetoothDevice = device)
    }

    /**
     * Every state change goes through here so the stored state and the profile store always
     * receive the same value.
     */
    private fun setState(newState: SessionState) {
        state = newState
        profileStore.onSessionStateChanged(newState)
    }


    /**
     * Pairs the profile store's device record, whose isEnabled flag gates notifications, with the
     * platform device and the session opened for it.
     */
    private data class ActiveConnection(val clientDevice: FlaggedDevice, val bluetoothDevice: BluetoothDevice, val session: TransferSession)

}
