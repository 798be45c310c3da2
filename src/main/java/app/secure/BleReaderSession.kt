package app.secure

import android.content.Context
import android.os.SystemClock
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.Device
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.SessionState
import org.slf4j.LoggerFactory
import java.util.Locale

/**
 * BleReaderSession owns the currently live BLE session and bridges the callback-style APIs
 * exposed by the SDK into in-memory state transitions.
 */
class BleReaderSession(
    private val executor: TaskExecutor,
    private val sessionFactory: ConnectionFactory,
    private val connectionManager: ConnectionManager,
    private val sessionConfig: Transceiver,
) :
    ReaderConnectionListener,
    ConnectionListener,
    ProfileStore,
    Channel
{

    private data class Session(
        val device: Device,
        val action: OpeningTriggerAction,
        val report: BleSessionReport,
    )

    private val logger = LoggerFactory.getLogger(BleReaderSession::class.java)
    private var session: Session? = null
    private var lastActivityTime: Long = 0
    internal lateinit var connectionHandler: BaseAdvertiser
    private lateinit var sessionTimer: ConnectionCallback
    private var gattServer: BleAdvertiserBase? = null
    private var context: Context? = null

    /**
     * Retrieves the MobileKeys instance, which provides access to mobile key operations.
     *
     * @return The singleton MobileKeys instance.
     */
    private val mobileKeys: MobileKeys
        get() = MobileKeysApi.getInstance().mobileKeys

    /**
     * Accesses the connection limiter from the MobileKeys implementation.
     *
     * @return The connection limiter instance.
     */
    private val connectionLimiter: ConnectionLimiter
        get() = (mobileKeys as MobileKeysImpl).connectionLimiter()

    /**
     * Attempts to cast the MobileKeys instance to a MobileKeysImpl.
     *
     * If the MobileKeys instance implements the MobileKeysImpl interface, this property
     * returns the instance cast to MobileKeysImpl, otherwise returns null.
     *
     * @return The MobileKeysImpl instance if the MobileKeys instance implements it, `null` otherwise.
     */
    private val channelHolder: MobileKeysImpl?
        get() = mobileKeys as? MobileKeysImpl

    /**
     * Initializes the session by setting up necessary components.
     *
     * This method stores the context, creates the connection handler and the session timer,
     * then creates the reader session and requests it to start.
     */
    fun initialize(context: Context) {
        executor.post {
            this.context = context
            connectionHandler = GattClientFactory.createGattClient(context, executor, bleConfig, this)
            sessionTimer =
                ConnectionCallback(
                    channelHolder!!.channelListener()
                )
            val gattServer = sessionFactory.createConnection(executor, context, this, bleConfig)
            gattServer.requestStart()
            this.gattServer = gattServer
        }
    }

    /**
     * Resets the session.
     */
    fun reset() {
        executor.post {
            val reader = connectionHandler;
            session = null;
            lastActivityTime = SystemClock.elapsedRealtime()
            reader.clearState();
        }
    }

    /**
     * Disconnects the connection handler if it was created, resets the reader session
     * and clears the context.
     */
    fun stop() {
        executor.post {
            if (::connectionHandler.isInitialized) {
                connectionHandler.disconnect()
            }
            gattServer?.let {
                it.requestReset()
                gattServer = null
            }
            context = null
        }
    }

    override fun onSessionOpened() {
    }

    override fun onSessionClosed() {
    }

    /**
     * Invoked when a device is discovered.
     * @param device -  the discovered device.
     * @return the [TransferSession] to handle communication with the reader, or null if the
     * connection limiter refuses the device.
     */
    override fun onDeviceDiscovered(device: FlaggedDevice): TransferSession? {
        if (!connectionLimiter.tryAcquire(device)) return null
        val action = OpeningTriggerAction.openReader(
            ScannedReader(device.address(), device.name, bleConfig.beacon),
            OpeningType.PROXIMITY_ENHANCED)
        val report = BleSessionReport(action)
        session = Session(device, action, report)
        sessionTimer.start()

        device.address()
        val reader = action.reader()
        val openingType = action.openingType()
        onReaderConnectionOpened(reader, openingType)
        return connectionManager.createSession(DefaultBleConfig(), this, executor, sessionConfig)
    }

    /**
     * Invoked when the session state changes.
     */
    override fun onSessionStateChanged(state: SessionState) {
        session?.let {
            if (state == SessionState.CLOSED) it.report.onClose()
            else it.report.logEvent(MessageStrings.decodeTableKeyed("", '(', '\u00e6', '\u0000') + state.name[0].uppercaseChar() + state.name.drop(1).lowercase(Locale.getDefault()).replace('_', ' '))
        }
    }

    /**
     * Invoked when a device disconnects.
     */
    override fun onDeviceDisconnect(device: FlaggedDevice?, state: SessionState) {
        DeviceAddressKt.addressOrDefault(device)
        session?.let {
            it.report.onDisconnect(state)
        }
        connectionLimiter.release(device)
    }

    /**
     * Invoked when an answer is received from the reader.
     */
    override fun onDataReceived(payload: ByteArray) {
        session?.let {
            val response = ReaderResponse(payload)
            it.report.onEotReceived(response)
            if (response.status == OpeningStatus.SUCCESS) onReaderConnectionClosed(it.action.reader(),
                OpeningResult(response.status, response.payload, it.action.openingType()))
            else onReaderConnectionFailed(it.action.reader(), it.action.openingType(), response.status)
            sessionTimer.notifyClosed(it.report, lastActivityTime)
        }
    }

    /**
     * Invoked when a fragment is received from the reader.
     */
    override fun onFragmentReceived(fragment: ByteArray) {
        session?.report?.fragmentReceived(fragment)
    }

    /**
     * Invoked before a fragment is sent to the reader.
     */
    override fun onFragmentSending(fragment: ByteArray) {
        session?.report?.sendingFragment(fragment)
    }

    /**
     * Invoked when a timeout is expired.
     */
    override fun onTimeout(source: TimeoutCause, idleTime: Long) {
        gattServer?.applyAdvertiseState(false)

        session?.report?.onTimeout(source)
        val reader = session?.action?.reader()
        val openingType = session?.action?.openingType()
        onReaderConnectionFailed(reader, openingType, OpeningStatus.TIMED_OUT)
    }

    override fun onReaderConnectionOpened(reader: Reader, openingType: OpeningType) {
        EventHub.getInstance(context)
            .publish(ReaderConnectionEvent.ofOpened(reader, openingType))
    }

    override fun onReaderConnectionClosed(reader: Reader?, openingResult: OpeningResult) {
        EventHub.getInstance(context)
            .publish(ReaderConnectionEvent.ofClosed(reader, openingResult))
    }

    override fun onReaderConnectionFailed(
        reader: Reader?,
        openingType: OpeningType?,
        openingStatus: OpeningStatus
    ) {
        EventHub.getInstance(context)
            .publish(ReaderConnectionEvent.ofFailed(reader, openingType, openingStatus))
    }

    override fun onConnecting() {

    }

    override fun onConnected() {

    }

    override fun onDisconnecting() {

    }

    override fun onDisconnected() {
    }

    override fun onReady() {
    }

    override fun onError() {
    }

    companion object {
        private val bleConfig = DefaultBleConfig()
    }

    override fun onActivity() {

    }

    override fun onStatusChanged(status: Int) {
    }


}
