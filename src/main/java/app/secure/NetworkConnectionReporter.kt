/*
 * Adapts one named network connection to the SecureSession contract, so that the name becomes
 * opened, closed and connection-info events for the shared EventHub.
 */
package app.secure

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.network.NetworkConnectionEvent
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class NetworkConnectionReporter(
	private val connectionName: String,
	override val eventHub: EventHub
) : SecureSession {

	private val connectionLogger: Logger = LoggerFactory.getLogger(NetworkConnectionReporter::class.java)

	override val name: String
		get() = connectionName

	override val logger: Logger
		get() = connectionLogger

	/**
	 * The factory is called on every read; no event is stored.
	 */
	override val openedEvent: NetworkConnectionEvent
		get() = NetworkConnectionEvent.connectionOpened(name)

	override val closedEvent: NetworkConnectionEvent
		get() = NetworkConnectionEvent.connectionClosed(name)

	/**
	 * Only the network-closed notification is sent, whatever the callback is.
	 */
	override fun onEvent(callback: ConnectionCallback) {
		callback.notifyNetworkClosed()
	}

	override fun handleStatus(word: StatusWord): NetworkConnectionEvent {
		// Converts the status word to a ReaderConnectionInfoType and tags it with this
		// connection's name.
		return NetworkConnectionEvent.connectionInfo(name, ReaderConnectionInfoType.fromStatusWord(word))
	}
}
