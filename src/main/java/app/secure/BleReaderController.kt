/*
 * Scans for BLE readers, opens one reader connection at a time, and republishes scan and
 * connection outcomes as events. startScan builds a ScanSession on the executor. That session
 * bundles a GATT session, a reader-session factory that collects advertisements, the root opening
 * trigger as mediator, and a scan controller. Nearly every other method reads that lateinit
 * session, so startScan's posted task must have run first. For each advertisement, the mediator's
 * outcome chooses a network opening, a Bluetooth connection through connectReader, or a BUSY
 * report. The GATT callbacks then complete the BleSessionReport, publish an event and, on failure,
 * close or timeout, free the connection slot and restart scanning.
 */
package app.secure

import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.SystemClock
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.R
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator
import java.util.Locale
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Implements the scanner, scan-event, session and reader-connection listener interfaces. The scan
 * controller, reader-session factory, GATT session and mediator all call back into this single
 * object, and all of those callbacks work on the shared session.
 */
class BleReaderController(
    private val executor: TaskExecutor,
    private val readerListener: ScanStateListener,
    private val sessionFactory: BleScannerFactory,
    private val connectionFactory: ConnectionFactory,
    private val mediatorSource: ConnectionManager,
    private val clock: Transceiver
) : BleScanner,
    ReaderConnectionListener,
    ScanEventHandler,
    ScanStateListener,
    DeviceEvents,
    SessionListener,
    Channel {

    private val log: Logger = LoggerFactory.getLogger(BleReaderController::class.java)

    /**
     * Assigned only inside startScan's posted task. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var session: ScanSession
    /**
     * Updated by resetScan to SystemClock.elapsedRealtime() just before each restart, and passed
     * to notifyClosed when a session ends.
     */
    private var lastEventRealtime: Long = 0L
    /**
     * Set only after a GATT connect succeeds. The callbacks read it with safe calls, so they pass
     * null reader and type values if no connection has been made yet.
     */
    private var pendingAction: OpeningTriggerAction? = null
    /**
     * A fresh report is created for each connection attempt in connectReader. GATT callbacks that
     * arrive before any attempt would throw on this lateinit property.
     */
    private lateinit var sessionReport: BleSessionReport

    /**
     * Resolved on every access and cast to MobileKeysImpl. Any other MobileKeys implementation
     * causes a ClassCastException here.
     */
    val sessionKeys: ChannelListener
        get() = (mobileKeys as MobileKeysImpl).channelListener()

    val mobileKeys: MobileKeys
        get() = MobileKeysApi.getInstance().mobileKeys

    /**
     * Limits concurrent reader connections. connectReader acquires a slot, and scheduleRetry or
     * connectReader's fallthrough gives it back.
     */
    private val connectionKeys: ConnectionLimiter
        get() = (mobileKeys as MobileKeysImpl).connectionLimiter()

    override fun getReaderConnectionListener(): BleReaderController = this

    override fun getScanConfiguration(): ScanConfiguration = session.scanConfiguration

    fun startScan(context: Context, configuration: ScanConfiguration) {
        // The whole setup runs on the executor, so the session is not yet assigned when startScan
        // returns.
        executor.post {
            val profileResolver = DeviceProfileResolver()
            val abstractGattSession = connectionFactory.createGattSession(
                context,
                executor,
                configuration.lockServiceCodeUuids(),
                this,
                configuration.readerConnectionParams,
                profileResolver.resolveProfile()
            )

            // The root trigger is given this controller before it is stored as the session's
            // mediator.
            configuration.rootOpeningTrigger.create(this)

            val params = configuration.readerScanningParams
            val filterCreator = params.signalFilterCreator

            val factory = createReaderSessionFactory(
                configuration,
                executor,
                filterCreator
            )

            val openingTrigger = configuration.rootOpeningTrigger
            val callback = ConnectionCallback(sessionKeys)
            val controller = sessionFactory.create(
                context,
                executor,
                this,
                configuration
            )
            // The state receiver is registered before the session field is assigned. Callbacks
            // from the controller that need the session must arrive after this task completes.
            controller.registerStateReceiver()

            session = ScanSession(
                deviceProfileResolver = profileResolver,
                context = context,
                readerSessionFactory = factory,
                mediator = openingTrigger,
                connectionCallback = callback,
                scanConfiguration = configuration,
                scanController = controller,
                gattSession = abstractGattSession
            )

            IntentFilter(StringDecoder.decodeExtended("", 'I', 'T', '\u0001')).apply {
                addAction(StringDecoder.decode("", 'h', '\u0001'))
            }
        }
    }

    override fun listReaders(): List<Reader> =
        session.readerSessionFactory.allDevices

    fun resetScan() {
        executor.post {
            // The timestamp is taken before the restart, so the next notifyClosed measures from
            // this scan start.
            lastEventRealtime = SystemClock.elapsedRealtime()
            session.scanController.restartScan()
        }
    }

    fun destroySession() {
        // Teardown order matters. The controller is shut down first, then the connecting flag
        // makes onAdvertisement return early. After that the mediator is destroyed, scanning is
        // paused, the GATT is closed, and the known devices are cleared.
        executor.post {
            session.scanController.shutdown()
            session.connecting = true
            session.mediator.destroy()
            session.scanController.pause()
            session.gattSession.closeGatt()
            session.readerSessionFactory.clear()
        }
    }

    override fun onAdvertisement(advertisement: Advertisement) {
        // Once the session has been destroyed, further advertisements are ignored.
        if (session.connecting) {
            return
        }

        val current = session
        val sessionFinal = current.gattSession.isSessionActive()
        // The device is recorded even while a GATT session is active, which keeps the reader list
        // current during a connection. No opening decision is made in that case.
        val addedDevice = current.readerSessionFactory.addDevice(advertisement)

        if (sessionFinal) {
            return
        }

        val scanResult = current.mediator.onScanReceivedInternal(
            current.context,
            addedDevice
        )
        val outcome = scanResult.outcome
        val action = scanResult.action

        // ENHANCED calls openNetwork with fallback false. NETWORK passes true, so a failed network
        // opening falls back to open over Bluetooth. Any other outcome is ignored.
        when (outcome) {
            ScanOutcome.ENHANCED,
            ScanOutcome.NETWORK -> {
                val type = action.openingType()
                openNetwork(
                    addedDevice,
                    type,
                    outcome == ScanOutcome.NETWORK
                )
            }

            ScanOutcome.NETWORK_ONLY -> {
                // Connect only when no active GATT session to a Reader exists. Otherwise the
                // mediator is told the attempt finished as BUSY.
                val shouldOpen = shouldConnectNetwork(addedDevice)

                if (shouldOpen) {
                    connectReader(action)
                } else {
                    current.mediator.sessionFinished(
                        action.readerAddress,
                        OpeningStatus.BUSY,
                        action.openingType()
                    )
                }
            }

            else -> {}
        }
    }

    override fun onIdle() {
    }

    override fun onError(errorCode: Int) {
    }

    override fun onScanStarted() {
        session.readerSessionFactory.start()
        session.mediator.start()
        EventHub.getInstance(session.context).publish(
            ScanStateEvent.scanningStarted()
        )
    }

    override fun onScanStopped() {
        session.readerSessionFactory.stop()
        session.mediator.stop()
        EventHub.getInstance(session.context).publish(
            ScanStateEvent.scanningStopped()
        )
    }

    override fun open(reader: Reader, openingType: OpeningType) {
        // The connection check runs on the caller's thread. Only the building of the action and
        // the connection itself are posted.
        if (shouldConnectNetwork(reader)) {
            executor.post {
                val action = OpeningTriggerAction.openReader(
                    reader,
                    openingType
                )
                connectReader(action)
            }
        }
    }

    override fun openNetwork(
        reader: Reader,
        openingType: OpeningType,
        orFallback: Boolean
    ) {
        executor.post {
            // For example, with fallback true and a reader that lacks network support,
            // openViaNetwork returns false and open() is tried next.
            val opened = openViaNetwork(reader)
            if (!opened && orFallback) {
                open(reader, openingType)
            }
        }
    }

    /**
     * Short-circuits. If the reader lacks network support or no network is available, the network
     * reader controller is never called and the result is false.
     */
    private fun openViaNetwork(reader: Reader): Boolean =
        reader.isNetworkSupported &&
                NetworkTriggerHelper.isNetworkAvailable(session.context) &&
                (MobileKeysApi.getInstance()
                    .readerConnectionController as NetworkReaderConnectionController)
                    .networkReaderController
                    .openNetworkReaderSynchronous(
                        Uri.parse(
                            buildString {
                                // The URI is the scheme string resource, a separator, and then the
                                // reader's network address.
                                append(session.context.getString(R.string.networkreaderscheme))
                                append(StringDecoder.decode("", 'f', '\u0001'))
                                append(reader.networkAddress())
                            }
                        )
                    )

    /**
     * True unless the GATT session's device is a Reader and that session is active. Callers use it
     * as the check that no connection is in progress before starting one.
     */
    private fun shouldConnectNetwork(reader: Reader): Boolean =
        !isNetworkReaderConnected(reader)

    private fun isNetworkReaderConnected(reader: Reader): Boolean {
        val device = session.gattSession.device
        return device is Reader &&
                session.gattSession.isSessionActive()
    }

    private fun connectReader(action: OpeningTriggerAction) {
        buildString {
            append(StringDecoder.decode("", '\\', '\u0000'))
            append(action.action())
            append(StringDecoder.decode("", '#', '\u0001'))
            append(action.openingType())
        }

        // With no free slot, a BUSY failure event is published and scanning is left untouched.
        if (!connectionKeys.tryAcquire(this)) {
            onReaderConnectionFailed(
                action.reader(),
                action.openingType(),
                OpeningStatus.BUSY
            )
            return
        }

        val reader = action.reader()

        if (shouldConnectNetwork(action.reader())) {
            // Scanning is paused before the connection attempt starts.
            session.scanController.onPaused()

            sessionReport = BleSessionReport(action)

            val connection = mediatorSource.createSession(
                getScanConfiguration().readerConnectionParams,
                this,
                executor,
                clock
            )

            // On success the pending action is stored, the callback is started, and an opened
            // event is posted. The slot stays held until a failure, close or timeout callback
            // releases it. On a refused connect the scan restarts and the slot is released below.
            if (session.gattSession.connect(reader, connection)) {
                pendingAction = action
                session.connectionCallback.start()
                onReaderConnectionOpened(
                    reader,
                    action.openingType()
                )
                return
            }

            resetScan()
        }
        // Also reached when a connection is already active, in which case the slot is released
        // without any event.
        connectionKeys.release(this)
    }

    override fun onDeviceConnected(
        device: ScanDevice,
        retriesLeft: Int
    ): Boolean {
        // Records the remaining retry count and always accepts the connection.
        sessionReport.onConnect(retriesLeft)
        return true
    }

    override fun onStateChanged(state: SessionState) {
        when (state) {
            SessionState.CLOSED -> {
                sessionReport.onClose()
            }

            else -> {
                // Capitalises the enum name, then applies a replacement. For example, CONNECTING
                // becomes "C" + "onnecting" = "Connecting" before the replace runs.
                val name = state.name.let {
                    it.substring(
                        0,
                        1
                    ).uppercase(Locale.getDefault()) + it.lowercase(Locale.getDefault()).substring(1).replace(
                        StringDecoder.decodeExtended("", '\u00c4', '\u00fa', '\u0001'),
                        StringDecoder.decodeExtended("", '\u00cf', '\u00a4', '\u0000')
                    )
                }
                sessionReport.logEvent(
                    String.format(StringDecoder.decodeExtended("", 'f', '\u00d3', '\u0001'), name)
                )
            }
        }
    }

    override fun onSessionFailed(
        device: ScanDevice?,
        state: SessionState
    ) {
        val address = DeviceAddressKt.addressOrDefault(device)
        buildString {
            append(StringDecoder.decodeExtended("", '\u00f2', '\u00d6', '\u0000'))
            append(address)
            append(StringDecoder.decode("", '\u00ba', '\u0001'))
            append(state.name)
        }
        // The device is cast to Reader?, so a non-null device that is not a Reader throws here.
        onReaderConnectionFailed(
            device as Reader?,
            pendingAction?.openingType(),
            OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED
        )
        // In order: the failure event is published, the report records the disconnect and closes
        // as BLUETOOTH_COMMUNICATION_FAILED, the callback and the mediator are notified, and then
        // the slot is released and scanning restarts.
        sessionReport.onDisconnect(state)
        sessionReport.onClose(OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED)
        session.connectionCallback.notifyClosed(
            sessionReport,
            lastEventRealtime
        )
        session.mediator.sessionFinished(
            address,
            OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED,
            pendingAction?.openingType()
        )
        scheduleRetry()
    }

    override fun onSessionClosed(
        device: ScanDevice?,
        state: SessionState
    ) {
        val address = DeviceAddressKt.addressOrDefault(device)
        buildString {
            append(StringDecoder.decodeExtended("", '\u009b', '$', '\u0001'))
            append(address)
            append(StringDecoder.decode("", '{', '\u0000'))
            append(state.name)
        }
        // A normal close publishes no event. It only updates the report and restarts scanning.
        sessionReport.onDisconnect(state)
        scheduleRetry()
    }

    override fun onDataReceived(data: ByteArray) {
        // The response's status decides between a closed event (SUCCESS) and a failed event
        // carrying that status. The mediator receives the report's status after onEotReceived.
        val payload = ReaderResponse(data)
        sessionReport.onEotReceived(payload)
        // The GATT is disconnected here but not closed, unlike the timeout path.
        session.gattSession.disconnectGatt()
        session.connectionCallback.notifyClosed(
            sessionReport,
            lastEventRealtime
        )
        session.mediator.sessionFinished(
            pendingAction?.readerAddress,
            sessionReport.openingStatus,
            pendingAction?.openingType()
        )

        if (payload.status == OpeningStatus.SUCCESS) {
            onReaderConnectionClosed(
                pendingAction?.reader(),
                OpeningResult(
                    payload.status,
                    payload.payload,
                    pendingAction?.openingType()
                )
            )
        } else {
            onReaderConnectionFailed(
                pendingAction?.reader(),
                pendingAction?.openingType(),
                payload.status
            )
        }
    }

    override fun onFragmentReceived(fragment: ByteArray) {
        sessionReport.fragmentReceived(fragment)
    }

    override fun onFragmentSending(fragment: ByteArray) {
        sessionReport.sendingFragment(fragment)
    }

    override fun onTimeout(cause: TimeoutCause, elapsed: Long) {
        // After a timeout the GATT is both disconnected and closed before the TIMED_OUT failure is
        // published.
        sessionReport.onTimeout(cause)
        session.gattSession.disconnectGatt()
        session.gattSession.closeGatt()
        onReaderConnectionFailed(
            pendingAction?.reader(),
            pendingAction?.openingType(),
            OpeningStatus.TIMED_OUT
        )
        scheduleRetry()
    }

    private fun scheduleRetry() {
        // The slot is released before rescanning, so the next advertisement can start a new
        // connection.
        connectionKeys.release(this)
        resetScan()
    }

    fun restartScanIfNotConnected() {
        // Scanning resumes only when no GATT session is active.
        if (!session.gattSession.isSessionActive()) {
            session.scanController.onResumed()
        }
    }

    override fun onScanCycleStart() {
        // The mediator is told first, then the scan controller, and then the external listener.
        session.mediator.readersInRange()
        session.scanController.onScanCycleStart()
        readerListener.onScanCycleStart()
    }

    override fun onScanCycleEnd() {
        session.mediator.noReadersInRange()
        session.scanController.onScanCycleEnd()
        readerListener.onScanCycleEnd()
    }

    override fun onReadersAvailable() {
        readerListener.onReadersAvailable()
    }

    override fun onReadersUnavailable() {
        readerListener.onReadersUnavailable()
    }

    override fun onReaderAppeared(device: ScanDevice) {
        // The cast assumes that every scanned device is a Reader. Any other type throws
        // ClassCastException.
        val event = ReaderVisibilityEvent.readerAppeared(device as Reader)
        postEvent(event)
    }

    override fun onReaderUpdated(device: ScanDevice) {
        val event = ReaderVisibilityEvent.readerUpdated(device as Reader)
        postEvent(event)
    }

    override fun onReaderDisappeared(device: ScanDevice) {
        val event = ReaderVisibilityEvent.readerDisappeared(device as Reader)
        postEvent(event)
    }

    override fun onReaderConnectionOpened(
        reader: Reader?,
        openingType: OpeningType
    ) {
        val event = ReaderConnectionEvent.ofOpened(reader, openingType)
        postEvent(event)
    }

    override fun onReaderConnectionClosed(
        reader: Reader?,
        result: OpeningResult
    ) {
        val closeEvent = ReaderConnectionEvent.ofClosed(reader, result)
        postEvent(closeEvent)
    }

    override fun onReaderConnectionFailed(
        reader: Reader?,
        openingType: OpeningType?,
        status: OpeningStatus
    ) {
        val event = ReaderConnectionEvent.ofFailed(
            reader,
            openingType,
            status
        )
        postEvent(event)
    }

    fun isScanning(): Boolean =
        session.scanController.isScanning()

    fun hasEnhancedTapReader(): Boolean =
        session.readerSessionFactory.allDevices.any {
            it.isEnhancedTapSupported
        }

    private fun postEvent(event: Any) {
        // All events go through the EventHub instance for the session's context, so this requires
        // an initialised session.
        EventHub.getInstance(session.context).publish(event)
    }

    /**
     * This controller is passed for two constructor parameters, so both of those callback roles
     * land on this object.
     */
    fun createReaderSessionFactory(
        configuration: ScanConfiguration,
        host: BleHost,
        creator: SignalFilterCreator
    ): ReaderSessionFactory =
        ReaderSessionFactory(
            configuration,
            host,
            this,
            this,
            creator
        )

    /**
     * Holds the objects for one scan. connecting is the only mutable field, and destroySession
     * sets it to stop the handling of advertisements.
     */
    data class ScanSession(
        val deviceProfileResolver: DeviceProfileResolver,
        val context: Context,
        val readerSessionFactory: ReaderSessionFactory,
        val mediator: OpeningTriggerMediator,
        val connectionCallback: ConnectionCallback,
        val scanConfiguration: ScanConfiguration,
        val scanController: BleScanController,
        val gattSession: AbstractGattSession,
        var connecting: Boolean = false
    )

    companion object {
        private val CONSTANT_TEXT = StringDecoder.decode("", '\u00a6', '\u0001')
    }
}
