/*
 * Scans for BLE lock advertisements through the platform LE scanner, with one service UUID filter
 * for each lock service entry in the scan config. The start and end of a scan cycle set or clear a
 * request flag and then call restartScan. The flag feeds resolveScanMode, so a power-optimised
 * config scans balanced during a cycle and low power outside one. Each result gets an rssi
 * correction looked up in a threshold table, is wrapped as an Advertisement with a millisecond
 * timestamp, and is dispatched and delivered on the scan scheduler.
 */
package app.secure

import android.annotation.TargetApi
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import com.assaabloy.mobilekeys.api.ble.ScanMode
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.TreeMap

/**
 * BLE scanner built on the [BluetoothLeScanner] API (API level 21).
 */
@TargetApi(21)
internal open class LollipopScanner(context: Context, executor: TaskScheduler, scanEventHandler: ScanEventHandler, mobileKeysContext: MobileKeysContext) : BleScanController(context, executor, scanEventHandler, mobileKeysContext), ScanStateListener {
    /**
     * Set for as long as a scan started here is running, so that stopLeScan can hand this exact
     * callback back to the platform.
     */
    private var scanCallback: ScanCallback? = null
    /**
     * True between onScanCycleStart and onScanCycleEnd, and read only by resolveScanMode.
     */
    private var scanRequested = false
    /**
     * The ScanSettings mode of the last scan that started; startLeScan compares it to skip a
     * restart in the same mode.
     */
    var lastScanMode = 0
        private set
    private fun setScanRequested(value: Boolean) {
        scanRequested = value
    }

    val isScanRequested: Boolean
        get() = scanRequested
    /**
     * Fetched from the adapter on every read. The platform gives null while Bluetooth is off,
     * which every caller checks.
     */
    private val leScanner: BluetoothLeScanner?
        get() {
            val adapter = bluetoothAdapter
            return adapter.bluetoothLeScanner
        }

    /**
     * A scan may start only while Bluetooth is on and no scan is running.
     */
    override fun canStartScan(): Boolean {
        return isBluetoothEnabled && !isScanning
    }

    /**
     * Stopping and cancelling share one path, so both leave the scanner in the same state.
     */
    override fun stopScan() {
        stopLeScan()
    }

    override fun cancelScan() {
        stopLeScan()
    }

    /**
     * Returns true even when nothing was running. The callback is cleared only once a scanner was
     * there to stop it, so with no scanner it stays set.
     */
    @Throws(SecurityException::class)
    override fun stopLeScan(): Boolean {
        if (scanCallback != null) {
            val leScanner = leScanner
            if (leScanner != null) {
                leScanner.stopScan(scanCallback)
                scanCallback = null
            }
        }
        return true
    }

    override fun startLeScan(): Boolean {
        try {
            // If the config names neither mode, resolveScanMode throws; the catch below turns that
            // into false. Example: already scanning in low power with a low power result, the
            // method returns false and the running scan is left alone.
            val scanMode = resolveScanMode(scanRequested)
            // Already scanning with the same mode
            if (isScanning && scanMode == lastScanMode) {
                return false
            }
            val scanner = leScanner
            var returnValue = false
            if (scanner != null) {
                // A null map throws here and lands in the generic catch. The one builder is reused
                // for each entry, so each filter keeps whatever else a configured builder set. Two
                // entries give two filters.
                val lockServiceCodeUuids = scanConfig.lockServiceCodeUuids()!!
                val filterBuilder = scanConfig.scanFilterBuilder() ?: ScanFilter.Builder()
                val scanFilter = ArrayList<ScanFilter>()
                for (uuidPair in lockServiceCodeUuids.values) {
                    scanFilter.add(filterBuilder.setServiceUuid(ParcelUuid(uuidPair.serviceUuid)).build())
                }
                // Settings given by the config take precedence, and then the resolved mode is only
                // recorded in lastScanMode and not applied.
                val scanSettings = scanConfig.scanSettings()
                        ?: createSettingsBuilder(scanMode).build()
                // A fresh handler for each start, kept so that stopLeScan stops this scan and no
                // other.
                scanCallback = ScanCallbackHandler()
                scanner.startScan(scanFilter, scanSettings, scanCallback)
                // The mode is recorded only after startScan returned without throwing.
                lastScanMode = scanMode
                returnValue = true
            }
            return returnValue
        } catch (e: SecurityException) {
            // scan could not be started; reported as not allowed
        } catch (otherException: Exception) {
            // scan could not be started; reported as not allowed
        }
        // Reached only when an exception was caught; the scan is reported as not started.
        return false
    }

    /**
     * The flag is cleared before restartScan, so a scan started from it resolves the mode that
     * applies outside a cycle.
     */
    override fun onScanCycleEnd() {
        setScanRequested(false)
        restartScan()
    }

    /**
     * Pausing and resuming leave the scan untouched.
     */
    override fun onPaused() {}
    override fun onResumed() {}
    override fun onScanCycleStart() {
        setScanRequested(true)
        restartScan()
    }

    /**
     * Open so that a subclass can add options on top. A report delay of 0 makes the platform
     * report each result as it arrives instead of batching.
     */
    open fun createSettingsBuilder(scanMode: Int): ScanSettings.Builder {
        val builder = ScanSettings.Builder()
        return builder.setScanMode(scanMode).setReportDelay(0)
    }

    /**
     * Example: OPTIMIZE_POWER_CONSUMPTION with requested true gives SCAN_MODE_BALANCED, and with
     * false gives SCAN_MODE_LOW_POWER. OPTIMIZE_PERFORMANCE gives SCAN_MODE_LOW_LATENCY either
     * way, and a null or other mode throws.
     */
    private fun resolveScanMode(requested: Boolean): Int {
        val scanMode: ScanMode? = scanConfig.scanMode()
        return when (scanMode) {
            ScanMode.OPTIMIZE_PERFORMANCE -> ScanSettings.SCAN_MODE_LOW_LATENCY
            ScanMode.OPTIMIZE_POWER_CONSUMPTION -> if (requested) ScanSettings.SCAN_MODE_BALANCED else ScanSettings.SCAN_MODE_LOW_POWER
            else -> throw UnsupportedOperationException(StringDecoder.decode("", '\u00c8', 'c', '\u0002'))
        }
    }

    private inner class ScanCallbackHandler : ScanCallback() {
        override fun onScanResult(callbackType: Int, scanResult: ScanResult) {
            // The work is moved off the platform callback onto the scan scheduler. A
            // SecurityException drops only this result.
            scanScheduler.postNow { ->
                try {
                    val device = scanResult.device

                    // Example: an rssi of -50 finds the threshold -52 and a correction of 7, so
                    // the advertisement carries -43.
                    val rssiCorrectionCalculated = getRssiCorrection(scanResult.rssi)

                    // timestampNanos divided by 1,000,000 gives milliseconds.
                    val advertisement = Advertisement.create(device.address,
                            scanResult.rssi + rssiCorrectionCalculated, scanResult.scanRecord!!.bytes, scanResult.timestampNanos / 1000000L)
                    // The advertisement is dispatched first and delivered afterwards, in that
                    // order.
                    dispatchResult(advertisement)
                    advertisement.deliver()
                } catch (e: SecurityException) {
                    // result is dropped
                }
            }
        }

        /**
         * The list is sorted in place, and one task is then posted for each result in ascending
         * rssi order.
         */
        override fun onBatchScanResults(results: List<ScanResult>) {
            // Sort by ascending rssi before delivering.
            Collections.sort(results, rssiComparator)
            for (result in results) {
                scanScheduler.postNow { ->
                    try {
                        val device = result.device
                        val address = device.address

                        // Raw rssi plus the correction looked up for it.
                        val rssi = result.rssi + getRssiCorrection(result.rssi)
                        val advertisement = Advertisement.create(address,
                                rssi, result.scanRecord!!.bytes, result.timestampNanos / 1000000L)
                        dispatchResult(advertisement)
                        advertisement.deliver()
                    } catch (e: SecurityException) {
                        // result is dropped
                    }
                }
            }
        }

        /**
         * Any failure code leads to a restart attempt.
         */
        override fun onScanFailed(errorCode: Int) {
            restartScan()
        }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(LollipopScanner::class.java)
        /**
         * Maps a lower rssi bound to a correction; lookups use the greatest key strictly below the
         * rssi.
         */
        private val rssiTable = TreeMap<Int, Int>()

        // Orders scan results by ascending rssi
        private val rssiComparator: Comparator<ScanResult> = Comparator<ScanResult> { lhs, rhs -> lhs.rssi - rhs.rssi }

        init {
            // rssi threshold -> correction
            rssiTable[-43] = 10
            rssiTable[-46] = 9
            rssiTable[-49] = 8
            rssiTable[-52] = 7
            rssiTable[-55] = 6
            rssiTable[-58] = 5
            rssiTable[-61] = 4
            rssiTable[-64] = 3
            rssiTable[-67] = 2
            rssiTable[-70] = 1
            // This floor entry gives 0 for any rssi from -70 down, since -70 itself is not
            // strictly below -70. Example: -69 finds -70 and gives 1.
            rssiTable[Int.MIN_VALUE] = 0
        }

        /**
         * Example: -40 finds -43 and gives 10, and -80 finds the floor and gives 0.
         */
        fun getRssiCorrection(rssi: Int): Int {
            return rssiTable.lowerEntry(rssi).value
        }
    }
}
