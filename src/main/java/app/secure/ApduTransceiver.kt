/*
 * Bridges raw APDU byte arrays to a Mobile Keys reader session. connect opens the session,
 * transmit passes each command through sendCommand and returns the response bytes, and close
 * releases the session. sendCommand handles SELECT AID itself: it accepts only Seos AIDs and
 * answers them by selecting the Seos applet, and it forwards every other command to the session.
 * Status-word failures reach Transceiver callers as GattException. The opened flag, once set,
 * stays set, so openSession runs only once and isSessionLost can tell a dropped session from one
 * never opened.
 */
package app.secure

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.util.SeosConstants

import java.io.Closeable

import org.slf4j.LoggerFactory

class ApduTransceiver(private val mobileKeys: MobileKeys) : Transceiver, ProfileHolder, Closeable {
    private val logger = LoggerFactory.getLogger(ApduTransceiver::class.java)!!

    override val priority: Int = 0

    override val errorMessage: String? = null

    /**
     * When it completes, the result is always null; a StatusWordException from openSession is
     * rethrown as GattException with the same message.
     */
    override fun connect(): ByteArray? {
        try {
            openSession()
        } catch (e: StatusWordException) {
            throw GattException(e.message)
        }
        return null
    }

    override fun close() {
        closeSession()
    }

    /**
     * Only the response bytes are returned and the status word is dropped, so error statuses such
     * as FILE_NOT_FOUND or WRONG_LENGTH reach the caller as data, not exceptions.
     */
    override fun transmit(data: ByteArray): ByteArray {
        try {
            return sendCommand(data).data
        } catch (e: StatusWordException) {
            throw GattException(e.message)
        }
    }

    private var session: ReaderSession? = null
    /**
     * Set on the first successful open and never cleared in this class, not even by closeSession.
     */
    private var opened = false

    class ApduResponse(val data: ByteArray, val status: StatusWord)

    /**
     * With no session it throws StatusWordException with FILE_NOT_FOUND. With a session, a
     * RuntimeException from parsing or processing yields a WRONG_LENGTH response instead of
     * propagating.
     */
    @Throws(StatusWordException::class)
    fun sendCommand(commandAPDU: ByteArray): ApduResponse = session?.let { session ->
        StringBuilder(MessageStrings.decodeTableKeyed("", '`', 'z', '\u0002')).append(HexUtils.toHex(commandAPDU))
        try {
            val command = ApduCommand.parse(commandAPDU)
            // For a non-Seos AID it returns FILE_NOT_FOUND without touching the session. For a
            // Seos AID it selects the Seos applet AID instead; on NO_ERROR the reply is built from
            // the requested AID, otherwise the applet's failing response is returned.
            val outputAPDU = if (command.isSelectAid()) {
                val selectAid = command.data
                if (!SeosApduHelper.isSeosCommand(selectAid)) {
                    HexUtils.toHex(selectAid)
                    return ApduResponse(StatusWord.FILE_NOT_FOUND.toBytes(), StatusWord.FILE_NOT_FOUND)
                }
                val aidCommand = SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid())
                val tmpOutApdu = session.process(aidCommand)
                if (tmpOutApdu.status() == StatusWord.NO_ERROR) {
                    SeosApduHelper.buildResponseApdu(selectAid)
                } else {
                    tmpOutApdu
                }
            } else {
                session.process(command)
            }
            StringBuilder(MessageStrings.decodeKeyed("", '\u0090', '\u0003')).append(outputAPDU.toHexString())
            ApduResponse(outputAPDU.toBytes(), outputAPDU.status())
        } catch (e: RuntimeException) {
            HexUtils.toHex(commandAPDU)
            ApduResponse(StatusWord.WRONG_LENGTH.toBytes(), StatusWord.WRONG_LENGTH)
        }
    } ?: throw StatusWordException(MessageStrings.decodeKeyed("", '\n', '\u0003'), StatusWord.FILE_NOT_FOUND)

    /**
     * True only if a session was opened at least once and is now closed; a transceiver that was
     * never opened is not lost.
     */
    override fun isSessionLost(): Boolean = !isSessionOpen() && opened

    override fun isSessionOpen(): Boolean = session?.isSessionOpen ?: false

    @Throws(StatusWordException::class)
    fun openSession() {
        // After the first successful open, later calls return at once without opening a new
        // session.
        if (opened) return
        // MobileKeysException and other runtime failures both become StatusWordException with
        // UNKNOWN status, keeping the cause.
        try {
            session = mobileKeys.openReaderSession()
            opened = true
        } catch (e: MobileKeysException) {
            throw StatusWordException(MessageStrings.decodeTableKeyed("", '\u00c1', '\u00bc', '\u0000'), e, StatusWord.UNKNOWN)
        } catch (e: RuntimeException) {
            throw StatusWordException(MessageStrings.decodeKeyed("", '\u000e', '\u0001'), e, StatusWord.UNKNOWN)
        }
    }

    fun closeSession() {
        session?.close()
    }

    fun requestReadback() = mobileKeys.scheduleReadback()

    /**
     * The new transceiver shares the MobileKeys instance but starts with no session and opened
     * false.
     */
    override fun newInstance(): Transceiver = ApduTransceiver(mobileKeys)
}
