/*
 * Specialises DeviceCache for readers. Each new device id gets a ScannedReader built from that id,
 * the profile's name and config, and a signal filter from filterCreator. Callers see cached
 * devices as snapshots.
 */
package app.secure

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

class ReaderSessionFactory(
        mobileKeysContext: MobileKeysContext,
        taskScheduler: TaskScheduler,
        deviceEvents: DeviceEvents,
        scanStateListener: ScanStateListener,
        private val filterCreator: SignalFilterCreator
) : DeviceCache<Reader>(mobileKeysContext, taskScheduler, deviceEvents, scanStateListener) {
    override fun createDevice(deviceId: String, profileConfig: ProfileConfig): ScannedReader {
        val reader = filterCreator.createFilter(deviceId)
        return ScannedReader(deviceId, profileConfig.profileName, profileConfig, reader)
    }

    /**
     * Relies on every cached Reader being a ScannedReader; any other type makes this cast throw
     * ClassCastException.
     */
    override fun wrapDevice(apiDevice: Reader): Reader = (apiDevice as ScannedReader).toSnapshot() as Reader
}
