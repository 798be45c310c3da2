/*
 * Forwards events from the shared EventHub to at most one listener through an EventCallback.
 * Registering stores the listener and subscribes for receiverType; unregistering clears it and
 * unsubscribes.
 */
package app.secure

import android.content.Context
import com.assaabloy.mobilekeys.api.EventReceiver

open class ListenerReceiver<ListenerType>(context: Context, private val receiverType: Class<*>, private val callback: EventCallback<ListenerType>) : EventReceiver {
    private var receiver: ListenerType? = null
    private val receiverHub: EventHub = EventHub.getInstance(context.applicationContext)

    override fun onEvent(event: Any) {
        // Reads the field once, so the check and the call use the same listener. Events that
        // arrive with no listener are dropped.
        val currentReceiever = receiver
        if (currentReceiever != null) {
            callback.eventReceived(currentReceiever, event)
        }
    }

    open fun registerReceiver(listener: ListenerType) {
        receiver = listener
        receiverHub.register(this, receiverType)
    }

    open fun unregisterReceiver() {
        receiver = null
        receiverHub.unregister(this, receiverType)
    }

    interface EventCallback<T> {
        fun eventReceived(listener: T, event: Any)
    }
}
