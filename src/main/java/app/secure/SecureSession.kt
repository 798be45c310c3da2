/*
 * Describes a secure session's name, logger, event hub and open/close markers, with callback
 * registration and optional status-word handling.
 */
package app.secure

import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger

interface SecureSession {
    val openedEvent: Any
    val closedEvent: Any
    val name: String
    val logger: Logger
    val eventHub: EventHub

    fun onEvent(callback: ConnectionCallback)
    fun handleStatus(sw: StatusWord): Any? = null
}
