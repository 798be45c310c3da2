/*
 * Receives Bluetooth GATT server events and forwards them to a GattServerController by posting
 * each one through a TaskScheduler. Connection changes, MTU changes, notification subscription
 * writes, characteristic writes and sent notifications each become controller calls. The scheduler
 * is held weakly, so once it is gone those events are dropped. Write responses are still sent
 * directly through the server given by setGattServer, which must be set before any response can go
 * out.
 */
package app.secure

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothProfile
import app.secure.MessageStrings
import java.lang.ref.WeakReference
import java.util.Arrays
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class GattCallbacks(
    messageHandler: TaskScheduler,
    private val requestHandler: GattServerController,
) : BluetoothGattServerCallback() {

    private val logger: Logger = LoggerFactory.getLogger(GattCallbacks::class.java)!!

    /**
     * Weak, so this callback does not keep the scheduler alive; every handler checks get() and
     * skips posting when it returns null.
     */
    private val dispatcherRef = WeakReference(messageHandler)

    /**
     * Null until setGattServer is called; sendResponse does nothing while it is null.
     */
    private var gattServer: BluetoothGattServer? = null
    fun setGattServer(server: BluetoothGattServer) {
        gattServer = server
    }

    override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
        super.onConnectionStateChange(device, status, newState)
        val dispatcher = dispatcherRef.get() ?: return
        dispatcher.postNow {
            // Other states, such as connecting or disconnecting, are ignored.
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    requestHandler.connect(device)
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    requestHandler.removeConnection(device)
                }
            }
        }
    }

    override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
        val dispatcher = dispatcherRef.get() ?: return
        dispatcher.postNow {
            StringBuilder(MessageStrings.decodeKeyed("", '\u0090', '\u0005')).append(mtu)
            requestHandler.onMtuChanged(device, mtu)
        }
    }

    override fun onDescriptorWriteRequest(
        device: BluetoothDevice,
        requestId: Int,
        descriptor: BluetoothGattDescriptor,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray,
    ) {
        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value)
        when {
            // Only exact matches of the standard enable and disable values change a subscription;
            // any other value, such as the indication value, is still answered below.
            Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value) -> {
                StringBuilder(MessageStrings.decodeKeyed("", '\u0019', '\u0005')).append(device)
                dispatcherRef.get()?.postNow {
                    // Both calls run in this order within one posted task.
                    requestHandler.subscribe(device)
                    requestHandler.respond(device)
                }
            }
            Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, value) -> {
                StringBuilder(MessageStrings.decodeTableKeyed("", '\u00de', '0', '\u0002')).append(device)
                dispatcherRef.get()?.postNow {
                    requestHandler.unsubscribe(device)
                }
            }
        }

        // The reply echoes the written bytes with GATT_SUCCESS and offset 0, whether or not the
        // scheduler was still available.
        if (responseNeeded) {
            descriptor.value = value
            sendResponse(device, requestId, value)
        }
    }

    private fun sendResponse(device: BluetoothDevice, requestId: Int, value: ByteArray) {
        gattServer?.sendResponse(
            device,
            requestId,
            BluetoothGatt.GATT_SUCCESS,
            0,
            value
        )
    }

    override fun onCharacteristicWriteRequest(
        device: BluetoothDevice,
        requestId: Int,
        characteristic: BluetoothGattCharacteristic,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray,
    ) {
        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value)
        // Every write goes to onWrite whole, whatever the characteristic, offset or preparedWrite
        // flag.
        dispatcherRef.get()?.postNow {
            requestHandler.onWrite(device, value)
        }
        // The response is sent right here, so it need not wait for the posted onWrite to run.
        if (responseNeeded) {
            sendResponse(device, requestId, value)
        }
    }

    override fun onNotificationSent(device: BluetoothDevice, status: Int) {
        super.onNotificationSent(device, status)
        val dispatcher = dispatcherRef.get() ?: return
        dispatcher.postNow {
            // Only a successful send triggers respond for that device; a failed notification is
            // dropped.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                requestHandler.respond(device)
            }
        }
    }

}
