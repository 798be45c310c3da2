package app.secure

import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger

interface SecureSession {
    val credential: Any
    val key: Any
    val name: String
    val logger: Logger
    val session: EventHub

    fun onEvent(callback: ConnectionCallback)
    fun handleStatus(sw: StatusWord): Any? = null
}
