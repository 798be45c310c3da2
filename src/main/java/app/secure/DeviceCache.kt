/*
 * Caches scanned devices keyed by address and raises listener events as they appear, update and
 * expire. addDevice parses each advertisement, creates and stores a device on first sight, then
 * updates it and reports it through wrapDevice. A repeating timer, started by start, drives
 * removeExpired through the watcher, which drops devices not seen within scanTimeout. activeCount
 * tracks extended-profile devices so that scan-cycle start and end events bracket their presence.
 */
package app.secure

import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class DeviceCache<T : ScanDevice>(
    private val config: MobileKeysContext,
    scheduler: TaskScheduler,
    private val eventNotifier: DeviceEvents,
    private val stateListener: ScanStateListener
) {
    private val logger: Logger = LoggerFactory.getLogger(DeviceCache::class.java)!!

    private val devices = mutableMapOf<String, T>()
    private val expiryScheduler = IdleWatcher(devices, ::removeExpired)
    private val cleanupTimer = RepeatingTimer(scheduler, expiryScheduler, config.scanCleanupInterval())

    private val vendorDataProvider = AdvertisementParser(config.defaultAdvertisementVendorData())
    /**
     * Snapshot taken under the devices lock, strongest RSSI first.
     */
    private val sortedDevices get() = synchronized(devices) { devices.values.sortedWith(RssiComparator<T>()) }

    val allDevices get() = sortedDevices
    private val isNotEmpty get() = devices.isNotEmpty()

    /**
     * Number of cached extended-profile devices; going from 0 to 1 triggers onScanCycleStart.
     */
    private var activeCount = 0

    /**
     * Address match ignores case and returns null when no device matches.
     */
    fun findByAddress(address: String): T? = devices.values.firstOrNull { it.address().equals(address, true) }

    open fun start() {
        // Cancelling before scheduling lets start also act as a restart.
        cleanupTimer.cancel()
        startCleanup()
    }

    open fun stop() {
        cleanupTimer.cancel()
    }

    open fun clear() {
        devices.clear()
        activeCount = 0
    }

    abstract fun createDevice(address: String, profile: ProfileConfig): T
    abstract fun wrapDevice(device: T): T

    fun addDevice(advertisement: Advertisement): T {
        // Read before insertion, so onReadersAvailable fires only for the first device after the
        // cache was empty.
        val wasEmpty = devices.isEmpty()
        var isNew = false
        var becameActive = false

        val address = advertisement.address()
        val profile = vendorDataProvider.parseReaderInfo(advertisement.data())

        val device = devices[address] ?: run {
            val created = createDevice(address, profile)
            isNew = true
            val profile = created.info().profile
            if (profile.isExtended()) {
                activeCount += 1
                if (activeCount == 1) {
                    becameActive = true
                }
            }
            devices[address] = created
            created
        }

        // Runs for new and existing devices alike, with the freshly parsed profile.
        device.update(advertisement, profile, config.rssiSensitivity())

        if (wasEmpty) {
            stateListener.onReadersAvailable()
        }

        if (becameActive) {
            stateListener.onScanCycleStart()
        }

        // Listeners and the caller both get the wrapped form, never the stored instance.
        val outDevice = wrapDevice(device)
        if (isNew) {
            eventNotifier.onReaderAppeared(outDevice)
        } else {
            eventNotifier.onReaderUpdated(outDevice)
        }
        return outDevice
    }

    private fun startCleanup() {
        cleanupTimer.schedule()
    }

    fun removeExpired(now: Long) {
        val cacheWasNotEmpty = isNotEmpty
        // With now 10000 and a timeout of 3000, devices last seen before 7000 are removed.
        val minValidTime: Long = now - config.scanTimeout()

        devices.entries.removeAll { (_, device) ->
            if (minValidTime > device.scanRecord().lastScanTimeStamp) {
                val profile = device.info().profile
                if (profile.isExtended()) {
                    activeCount -= 1
                    if (activeCount <= 0) {
                        stateListener.onScanCycleEnd()
                    }
                }
                eventNotifier.onReaderDisappeared(wrapDevice(device))

                return@removeAll true
            } else {
                return@removeAll false
            }
        }

        // Fires only when this pass emptied a previously non-empty cache.
        if (devices.isEmpty() && cacheWasNotEmpty) {
            stateListener.onReadersUnavailable()
        }
    }
}
