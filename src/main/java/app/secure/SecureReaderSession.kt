/*
 * Relays APDU commands to a lazily opened ApduTransceiver and returns the response data, passing
 * non-success status words to callbacks.handleStatus and publishing any event it returns.
 * Construction starts a connection callback and publishes the opened event; close shuts the
 * transceiver, passes the connection to callbacks.onEvent and publishes the closed event.
 */
package app.secure

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.StatusWord

class SecureReaderSession(
    keys: MobileKeys,
    private val callbacks: SecureSession,
) : ReaderSession {

    /**
     * Opened on first access, so calling close or isSessionOpen before any process call also opens
     * it.
     */
    private val session: ApduTransceiver by lazy { ApduTransceiver(keys).apply { openSession() } }

    private val connection = ConnectionCallback((keys as MobileKeysImpl).channelListener()).apply { start() }

    init {
        callbacks.eventHub.publish(callbacks.openedEvent)
    }

    override fun process(command: ApduCommand): ApduResult {
        val handleResult: StatusWord.() -> Unit = {
            callbacks.handleStatus(this)?.run(callbacks.eventHub::publish)
        }
        return try {
            val response = session.sendCommand(command.toBytes())

            if (response.status != StatusWord.NO_ERROR)
                response.status.handleResult()

            ApduResult(response.data)
        } catch (e: Exception) {
            // A StatusWordException supplies its status for both reply bytes and handler; any
            // other exception replies FILE_NOT_FOUND but reports UNKNOWN.
            val status = (e as? StatusWordException)?.status
            val bytes = (status ?: StatusWord.FILE_NOT_FOUND).toBytes()
            callbacks.logger
            (status ?: StatusWord.UNKNOWN).handleResult()
            ApduResult(bytes)
        }
    }

    override fun close() {
        callbacks.logger
        session.close()
        callbacks.onEvent(connection)
        callbacks.eventHub.publish(callbacks.closedEvent)
    }

    override fun isSessionOpen(): Boolean = session.isSessionOpen
}
