/*
 * Forwards state and mode changes to one optional listener; setting a listener replaces the
 * previous one, and with none set the notify calls do nothing.
 */
package app.secure

import com.assaabloy.mobilekeys.api.ble.BluetoothMode

open class ModeNotifier {
    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun clearListener() {
        listener = null
    }

    private var listener: Listener? = null

    interface Listener {
        fun onStateChanged()
        fun onModeChanged(prev: BluetoothMode, current: BluetoothMode)
    }

    fun notifyStateChanged() {
        listener?.onStateChanged()
    }

    fun notifyModeChanged(oldMode: BluetoothMode, newMode: BluetoothMode) {
        listener?.onModeChanged(oldMode, newMode)
    }
}
