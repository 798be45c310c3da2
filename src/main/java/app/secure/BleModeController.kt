/*
 * Drives the mobile-keys BLE stack in central, peripheral or dual mode, with the mode read from
 * the scan configuration each time it is used. initControllers creates controllers,
 * startControllers starts them, applyMode resets them and stopControllers tears them down, and
 * each touches only the sides its mode flags select. Mode changes arrive through onModeChanged,
 * while in dual mode scan-state callbacks bring the peripheral side up and down.
 */
package app.secure

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.ble.BluetoothMode
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

class BleModeController(
    private val context: Context,
    private val scanConfiguration: ScanConfiguration,
    private val executor: TaskExecutor,
    private val mobileKeys: MobileKeys
) : ModeNotifier.Listener, ScanStateListener {

    /**
     * Late-initialized, so any method that reaches a side never passed to initControllers throws
     * UninitializedPropertyAccessException; init must come before start, apply and stop for the
     * same side.
     */
    private lateinit var peripheralController: BleReaderSession
    private lateinit var centralController: BleReaderController

    /**
     * Re-read on every use, so a mode change in the configuration is seen at once by every method
     * and callback.
     */
    private val bluetoothMode: BluetoothMode
        get() = scanConfiguration.bluetoothMode()

    fun refreshMode() {
        initControllers(bluetoothMode)
        startControllers(bluetoothMode)
    }

    fun createPeripheralController(
        executor: TaskExecutor,
        mobileKeys: MobileKeys
    ): BleReaderSession {
        return BleReaderSession(
            executor,
            ConnectionFactory(),
            ConnectionManager(false),
            ApduTransceiver(mobileKeys)
        )
    }

    fun createCentralController(
        executor: TaskExecutor,
        mobileKeys: MobileKeys
    ): BleReaderController {
        // Passes this instance, itself a ScanStateListener, together with its own fresh
        // ConnectionManager and ApduTransceiver; nothing is shared with the peripheral side.
        return BleReaderController(
            executor,
            this,
            BleScannerFactory(),
            ConnectionFactory(),
            ConnectionManager(false),
            ApduTransceiver(mobileKeys)
        )
    }

    fun initControllers(mode: BluetoothMode) {
        if (mode.central) {
            centralController = createCentralController(executor, mobileKeys)
        }
        if (mode.peripheral) {
            peripheralController = createPeripheralController(executor, mobileKeys)
        }
    }

    fun startControllers(mode: BluetoothMode) {
        if (mode.central) {
            centralController.startScan(context, scanConfiguration)
        }
        // Only pure PERIPHERAL mode initializes the peripheral here; in DUAL, where
        // mode.peripheral is also true, it waits for onReadersAvailable.
        if (mode.peripheral && mode == BluetoothMode.PERIPHERAL) {
            peripheralController.initialize(context)
        }
    }

    fun reapplyMode() {
        applyMode(bluetoothMode, true)
    }

    /**
     * A DUAL mode resets only the scan; the peripheral is reset only when central is off, which
     * requires peripheralController to be initialized.
     */
    fun applyMode(mode: BluetoothMode = bluetoothMode, setListener: Boolean = true) {
        if (setListener) {
            scanConfiguration.setListener(this)
        }
        if (mode.central) {
            centralController.resetScan()
        } else {
            peripheralController.reset()
        }
    }

    fun stopControllers(mode: BluetoothMode = bluetoothMode, clearListener: Boolean = true) {
        if (clearListener) {
            scanConfiguration.clearListener()
        }
        if (mode.central) {
            centralController.destroySession()
        }
        if (mode.peripheral) {
            peripheralController.stop()
        }
    }

    override fun onScanCycleStart() {
    }

    override fun onScanCycleEnd() {
    }

    /**
     * In DUAL the peripheral follows reader availability, being initialized and reset when readers
     * appear and stopped when they go; other modes ignore these events.
     */
    override fun onReadersAvailable() {
        if (bluetoothMode == BluetoothMode.DUAL) {
            peripheralController.initialize(context)
            peripheralController.reset()
        }
    }

    override fun onReadersUnavailable() {
        if (bluetoothMode == BluetoothMode.DUAL) {
            peripheralController.stop()
        }
    }

    override fun onStateChanged() {
        if (bluetoothMode.central) {
            centralController.restartScanIfNotConnected()
        }
    }

    /**
     * CENTRAL to DUAL adds the peripheral side and DUAL to CENTRAL removes it; any other change
     * stops the old mode, clears the listener, then rebuilds, starts and re-registers for the mode
     * the configuration now holds.
     */
    override fun onModeChanged(oldMode: BluetoothMode, newMode: BluetoothMode) {
        if (oldMode == newMode) {
            return
        }
        // Going from central to dual only brings up the peripheral side.
        if (oldMode == BluetoothMode.CENTRAL && newMode == BluetoothMode.DUAL) {
            initControllers(BluetoothMode.PERIPHERAL)
            // Runs on the executor: the peripheral is started and reset only if the central side
            // reports an enhanced-tap reader, and applyMode is told not to set the listener again.
            executor.execute(Runnable {
                if (centralController.hasEnhancedTapReader()) {
                    startControllers(BluetoothMode.PERIPHERAL)
                    applyMode(BluetoothMode.PERIPHERAL, false)
                }
                return@Runnable
            })
        } else {
            // Going from dual to central only tears down the peripheral side.
            if (oldMode == BluetoothMode.DUAL && newMode == BluetoothMode.CENTRAL) {
                // The listener stays registered because the central side keeps running.
                stopControllers(BluetoothMode.PERIPHERAL, false)
                return
            }
            stopControllers(oldMode, true)
            refreshMode()
            reapplyMode()
        }
    }
}
