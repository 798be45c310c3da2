package app.secure

import android.annotation.TargetApi
import android.nfc.cardemulation.HostApduService
import android.os.Build
import android.os.Bundle
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Android service that handles communication with a HCE reader.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
open class MobileKeyHostService : HostApduService(), SecureSession {

    private var deactivationReason = -1
    override val logger: Logger = LoggerFactory.getLogger(MobileKeyHostService::class.java)!!
    private val commandTimeoutMs = DEFAULT_DELAY_MS
    private lateinit var readerSession: ReaderSession

    override val eventHub: EventHub
        get() = EventHub.getInstance(applicationContext)

    open fun getMobileKeys(): MobileKeys {
        return MobileKeysApi.getInstance().mobileKeys
    }

    open fun getNfcParameters(): NfcParameters {
        return MobileKeysApi.getInstance().readerConnectionController.nfcParameters
    }

    open fun getCommandTimeout(): Long {
        return commandTimeoutMs
    }

    override fun onCreate() {
        super.onCreate()

        if (canStartSession() && lease.tryAcquire(this)) {
            readerSession = createReaderSession()
        }
    }

    /**
     * Checks whether communication with a reader is allowed.
     *
     * @return true if allowed to communicate with a reader
     */
    open fun canStartSession(): Boolean {
        return NfcSupport.isNfcEnabled(applicationContext) || isScreenOffNfcEnabled
    }

    /**
     * Checks whether communication with a HCE reader should happen when the device's screen is off.
     *
     * @return True if communication should take place even when the device's screen is off,
     * false if not.
     */
    private val isScreenOffNfcEnabled: Boolean
        private get() = getNfcParameters().attemptNfcWithScreenOff()

    override fun processCommandApdu(commandApdu: ByteArray, extras: Bundle?): ByteArray? {
        if (!lease.isOwnedBy(this) || !canStartSession()) {
            return null
        }
        val command: ApduCommand = ApduCommand.parse(commandApdu)
        val response = readerSession.process(command)
        return response.toBytes()
    }

    override fun onDeactivated(reason: Int) {
        deactivationReason = reason
        if (lease.release(this, DEACTIVATION_TIMEOUT_MS)) {
            readerSession.close()
        }
    }

    override val name: String
        get() = StringDecoder.decodeTwoKeys("", '\u0085', '\u0002')

    override val openedEvent: ConnectionEvent
        get() = openedEvent()

    override val closedEvent: ConnectionEvent
        get() = closedEvent(deactivationReason)

    override fun handleStatus(statusWord: StatusWord): ConnectionEvent? {
        val infoType = ReaderConnectionInfoType.fromStatusWord(statusWord)
        return infoEvent(infoType)
    }

    override fun onEvent(callback: ConnectionCallback) {
        callback.notifyNfcClosed()
    }

    /**
     * Obtains the [ResourceLease] for the underlying MobileKeysApi.
     *
     * @return the [ResourceLease]
     */
    private val lease: ResourceLease
        private get() = (getMobileKeys() as MobileKeysImpl).lock

    /**
     * Creates a [ReaderSession] for processing command APDUs.
     *
     * @return A new [ReaderSession]
     */
    open fun createReaderSession(): ReaderSession {
        return SessionFactory.create(getMobileKeys(), this)
    }

    companion object {
        private const val DEFAULT_DELAY_MS = 500L
        private const val DEACTIVATION_TIMEOUT_MS = 2000L
    }
}
