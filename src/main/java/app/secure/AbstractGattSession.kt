/*
 * Drives one Bluetooth LE GATT client session through connecting, service discovery, optional MTU
 * negotiation, notification subscription and fragmented writes, and reports every step to a
 * SessionListener through setState. The callback handler created in connect calls back into
 * onConnectionStateChange, onServicesDiscovered, onMtuChanged, onDataReceived and
 * onWriteCompleted, and each of these moves the session one stage further. Incoming bytes go to
 * the TransferSession, and each received packet or finished write can send the session's next
 * queued fragment. Subclasses decide how the GATT is opened and how connection priority and MTU
 * are requested. closeGatt clears the handle, device and connection and restores the retry budget.
 */
package app.secure

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.util.GattErrors
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import com.assaabloy.mobilekeys.common.tools.HexUtils

import textutil.NameDecoder

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.UUID

import kotlin.TypeCastException

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * serviceUuids maps an id to a service and characteristic UUID pair, and the first pair whose
 * service the peer offers is used. As GattErrorHandler, an error on the current handle disconnects
 * and reports failure.
 */
abstract class AbstractGattSession(
    val context: Context,
    private val eventBus: BleHost,
    private val serviceUuids: Map<Int, UuidPair>,
    private val stateTracker: SessionListener,
    val config: Config,
    private val priorityMode: Config.PriorityMode
) : GattErrorHandler
{

    private val logger: Logger = LoggerFactory.getLogger(AbstractGattSession::class.java)

    // Set only when openGatt returns a handle in connect, and cleared by closeGatt.
    private var gatt: BluetoothGatt? = null
    // Stays -1 until selectService stores a matching key, so lookups made before that fail on the
    // !! in lookupServiceUuid.
    private var serviceId: Int = -1
    private var characteristic: BluetoothGattCharacteristic? = null
    private var transport: GattCallbackHandler? = null
    // The descriptor that gets ENABLE_NOTIFICATION_VALUE written to it, which turns on
    // notifications for the chosen characteristic.
    private val clientConfigDescriptor = UUID.fromString(StringDecoder.decodeKeyed("", '\u0095', '\u0001'))
    // connect takes one from this before each openGatt. Starting from 3, the first attempt leaves
    // 2, and handleDisconnect gives up once it finds 0.
    private var retriesLeft: Int = MAX_RETRIES

    var connection: TransferSession? = null
        private set

    var device: ScanDevice? = null
        private set

    // Starts CLOSED. isSessionActive treats any non-final state as active.
    private var state: SessionState = SessionState.CLOSED


    fun isSessionActive(): Boolean {
        return !state.isFinal
    }

    // Errors from another handle are ignored. The listener receives the state as it is after
    // disconnectGatt, which may already be DISCONNECTING.
    override fun onGattError(gatt: BluetoothGatt, error: GattException) {
        if (gatt != this.gatt) {
            return
        }

        val device = this.device
        disconnectGatt()
        stateTracker.onSessionFailed(device, state)
    }

    // Returns false without changing state if the session will not open. Otherwise it moves to
    // CONNECTING and uses up one retry, and it keeps the handle and device only when openGatt
    // returns a handle. handleDisconnect also calls this to reconnect.
    fun connect(device: ScanDevice, session: TransferSession): Boolean {
        device.address()
        // Stored before open is tried, so it stays set even when open fails.
        connection = session

        if (!session.open(device)) {
            return false
        }

        setState(SessionState.CONNECTING)
        val gattDevice = getRemoteDevice(context, device.address())
        // Each attempt gets a fresh callback handler.
        transport = createTransport()
        retriesLeft -= 1

        val connectedGatt = openGatt(gattDevice, transport!!)

        if (connectedGatt != null) {
            gatt = connectedGatt
            this.device = device

            // HIGH_PRIORITY applies the priority right after opening. LOW_POWER applies it later,
            // in onConnected.
            if (priorityMode == Config.PriorityMode.HIGH_PRIORITY) {
                applyConnectionPriority(connectedGatt, config.connectionPriority)
            }
        }

        return connectedGatt != null
    }

    private fun createTransport(): GattCallbackHandler {
        return GattSessionCallback(eventBus, this)
    }

    abstract fun applyConnectionPriority(gatt: BluetoothGatt, priority: Int)

    abstract fun openGatt(device: BluetoothDevice, handler: GattCallbackHandler): BluetoothGatt?

    fun disconnectGatt() {
        // Does nothing when no handle is open.
        val gatt = gatt ?: return

        // Static Thread method looked up by name, called with 100
        val threadMethod: Method = Thread::class.java.getMethod(
            NameDecoder.decodeKeyed("", '\u0083', '\u0003'),
            Long::class.javaPrimitiveType
        )
        // Unwrapping the InvocationTargetException lets an interruption of the pause reach the
        // handler below. An interruption or runtime failure skips both the state change and the
        // disconnect.
        try {
            try {
                threadMethod.invoke(null, 100L)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            // The outcome of the disconnect arrives later in onConnectionStateChange.
            setState(SessionState.DISCONNECTING)
            gatt.disconnect()
        } catch (e: RuntimeException) {
            // failure is ignored
        } catch (e: InterruptedException) {
            // interruption is ignored
        }
    }

    // Returns false and resets nothing when no handle is open. Otherwise it returns true only if
    // close succeeds, and in every case the finally block clears the handle, transport, device and
    // connection, closes the TransferSession, refills the retries and reports CLOSED.
    fun closeGatt(): Boolean {
        val gatt = gatt

        if (gatt == null) {
            return false
        }

        return try {
            // Sets the priority back to balanced before closing.
            applyConnectionPriority(gatt, BluetoothGatt.CONNECTION_PRIORITY_BALANCED)
            gatt.close()
            true
        } catch (e: RuntimeException) {
            false
        } finally {
            this.gatt = null
            this.transport = null
            this.device = null
            connection?.close()
            this.connection = null
            this.retriesLeft = MAX_RETRIES
            setState(SessionState.CLOSED)
        }
    }

    // Needs the characteristic that subscribeToCharacteristic stored. If it is missing, or the
    // stack refuses the write, GattException is thrown with true.
    private fun writeBytes(gatt: BluetoothGatt, data: ByteArray) {
        setState(SessionState.TRANSMIT)

        val characteristic = this.characteristic ?: throw GattException(
            StringDecoder.decodeKeyed("", '\u00be', '\u0002'), true
        )

        characteristic.setValue(data)
        if (!gatt.writeCharacteristic(characteristic)) {
            throw GattException(
                StringDecoder.decodeKeyed("", '\u0019', '\u0001') + HexUtils.toHex(data),
                true
            )
        }

        HexUtils.toHex(data)
    }

    // Ignores callbacks for another device address or after a final state. A successful connect
    // starts discovery, a disconnect in a state that allows reconnecting retries, and any other
    // disconnect ends the session.
    fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (!isSameDevice(gatt)) return
        if (!isSessionActive()) return

        state.toString()
        GattErrors.connectionStateToString(newState)

        // STATE_CONNECTED with a status other than success matches no branch and is ignored.
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            onConnected(gatt)
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && state.canReconnect()) {
            handleDisconnect(status)
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            finishDisconnect(status)
        }
    }

    private fun onConnected(gatt: BluetoothGatt) {
        setState(SessionState.CONNECTED)

        if (priorityMode == Config.PriorityMode.LOW_POWER) {
            applyConnectionPriority(gatt, config.connectionPriority)
        }

        stateTracker.onDeviceConnected(device, retriesLeft)
        discoverServices(gatt)
    }

    // Returns quietly if the handle, connection or device is missing. With no retries left, it
    // marks DISCONNECTED, refills the budget and throws GattException with true. Otherwise it
    // closes the transfer session and the old handle so that connect can open both again.
    private fun handleDisconnect(status: Int) {
        val gatt = this.gatt ?: return
        val connection = this.connection ?: return
        val device = this.device ?: return

        if (retriesLeft <= 0) {
            setState(SessionState.DISCONNECTED)
            retriesLeft = MAX_RETRIES

            throw GattException(
                StringDecoder.decodeTableKeyed("", 'e', '\u00cb', '\u0003') +
                        MAX_RETRIES + StringDecoder.decodeKeyed("", '\u0014', '\u0001'),
                true
            )
        }

        GattErrors.gattConnectionStatusToMessage(status)

        connection.close()
        gatt.disconnect()
        gatt.close()

        // On the last attempt, a static Thread method looked up by name is called with 200 first
        if (retriesLeft == 1) {
            val threadMethod: Method = Thread::class.java.getMethod(
                NameDecoder.decodeTableKeyed("", '\u00ac', 'L', '\u0003'),
                Long::class.javaPrimitiveType
            )
            // An interruption skips only the pause, and the reconnect below still runs.
            try {
                try {
                    threadMethod.invoke(null, 200L)
                } catch (e: InvocationTargetException) {
                    throw e.cause!!
                }
            } catch (e: InterruptedException) {
                // interruption is ignored
            }
        }

        // connect takes another retry, so with the default budget the third disconnect in a row
        // throws.
        connect(device, connection)
    }

    // The listener sees the state from before DISCONNECTED: closed on GATT_SUCCESS, failed for any
    // other status. closeGatt then moves the session to CLOSED.
    private fun finishDisconnect(status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            stateTracker.onSessionClosed(device, state)
        } else {
            stateTracker.onSessionFailed(device, state)
        }

        setState(SessionState.DISCONNECTED)
        closeGatt()
    }

    // DISCOVERING is set only once the stack accepts the request. Results arrive in
    // onServicesDiscovered.
    private fun discoverServices(gatt: BluetoothGatt) {
        if (!gatt.discoverServices()) {
            throw GattException(StringDecoder.decodeTableKeyed("", '=', 'H', '\u0001'), true)
        }

        setState(SessionState.DISCOVERING)
    }

    // When the peer offers several known services, the map's iteration order decides which one
    // wins. If none match, it throws GattException without the flag.
    private fun selectService(gatt: BluetoothGatt) {
        for ((key, value) in serviceUuids) {
            if (gatt.getService(value.serviceUuid) != null) {
                serviceId = key
                return
            }
        }

        throw GattException(StringDecoder.decodeKeyed("", '\u0086', '\u0005'))
    }

    // If requestMtuUpdate returns true, subscribing waits for onMtuChanged. If it returns false,
    // subscribing happens at once.
    fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (!isSessionActive()) return

        GattErrors.gattStatusToMessage(status)

        selectService(gatt)
        setState(SessionState.DISCOVERED)

        if (!requestMtuUpdate(gatt)) {
            subscribeToCharacteristic(gatt)
        }
    }

    // Finds the characteristic in the selected service and stores it for writeBytes, then enables
    // notifications locally and on the peer's descriptor. SUBSCRIBING is set only after the
    // descriptor write is accepted.
    private fun subscribeToCharacteristic(gatt: BluetoothGatt) {
        val charUuid = lookupCharacteristicUuid()

        val gattCharacteristic = gatt.getService(lookupServiceUuid()).getCharacteristic(charUuid)
            ?: throw GattException(StringDecoder.decodeTableKeyed("", 'A', 'I', '\u0000') + charUuid, true)
        characteristic = gattCharacteristic

        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)

        StringBuilder(StringDecoder.decodeKeyed("", 'n', '\u0005')).append(charUuid)
        gatt.setCharacteristicNotification(gattCharacteristic, true)

        val descriptor = gattCharacteristic.getDescriptor(clientConfigDescriptor)
        StringBuilder(StringDecoder.decodeKeyed("", '\u00c9', '\u0002'))
            .append(descriptor.characteristic.uuid)

        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE

        if (!gatt.writeDescriptor(descriptor)) {
            throw GattException(
                StringDecoder.decodeKeyed("", '\u00fe', '\u0001') + clientConfigDescriptor.toString()
            )
        }

        setState(SessionState.SUBSCRIBING)
    }

    // Gives the MTU to the subclass before subscribing. The status is not examined.
    fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        onMtuNegotiated(mtu)
        setState(SessionState.MTU_UPDATED)
        subscribeToCharacteristic(gatt)
    }

    abstract fun onMtuNegotiated(mtu: Int)

    // Packets from another device address are dropped. Otherwise the disconnection timer restarts
    // before the bytes reach the session, and then continueReceive may send a reply fragment.
    fun onDataReceived(gatt: BluetoothGatt, data: ByteArray) {
        if (!isSameDevice(gatt)) {
            StringBuilder(StringDecoder.decodeTableKeyed("", '\u00f1', '5', '\u0000'))
                .append(HexUtils.toHex(data))
                .append(StringDecoder.decodeKeyed("", '\u009b', '\u0003'))
            return
        }

        val connection = this.connection ?: return
        connection.restartDisconnectionTimer()
        HexUtils.toHex(data)
        connection.receive(data)

        continueReceive(gatt)
    }

    fun onWriteCompleted(gatt: BluetoothGatt) {
        continueReceive(gatt)
    }

    // Sends one queued fragment per call, else marks RECEIVE. For a reply split into three
    // fragments, the received packet sends the first, two write completions send the second and
    // third, and the third completion sets RECEIVE.
    private fun continueReceive(gatt: BluetoothGatt) {
        val connection = this.connection ?: return

        if (connection.hasFragmentsToSend()) {
            writeBytes(gatt, connection.takeNextFragment())
        } else {
            setState(SessionState.RECEIVE)
        }
    }

    // Throws TypeCastException when the system service lookup returns null.
    private fun getRemoteDevice(context: Context, mac: String): BluetoothDevice {
        val btManager = context.getSystemService(StringDecoder.decodeKeyed("", '"', '\u0000'))
            ?: throw TypeCastException(StringDecoder.decodeKeyed("", '\u00fb', '\u0000'))
        return (btManager as BluetoothManager)
            .adapter.getRemoteDevice(mac)
    }

    // The !! throws when serviceId is not a key in serviceUuids, for example -1 before
    // selectService.
    private fun lookupServiceUuid(): UUID {
        return serviceUuids[serviceId]!!.serviceUuid
    }

    private fun lookupCharacteristicUuid(): UUID {
        return serviceUuids[serviceId]!!.characteristicUuid
    }

    abstract fun requestMtuUpdate(gatt: BluetoothGatt): Boolean

    // False while no device is set, because the callback's address is then compared with null.
    private fun isSameDevice(gatt: BluetoothGatt): Boolean {
        return gatt.device.address == device?.address()
    }

    // Every call notifies the listener, including repeats of the same state.
    fun setState(state: SessionState) {
        this.state = state
        stateTracker.onStateChanged(state)
    }

    companion object {
        const val MAX_MTU = 517
        /**
         * connect uses one retry per attempt, so 3 allows the first try plus two reconnects.
         */
        private const val MAX_RETRIES = 3
    }
}
