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
    override fun createDevice(deviceId: String, profileConfig: ProfileConfig): ProfiledDevice {
        val reader = filterCreator.createFilter(deviceId)
        return ProfiledDevice(deviceId, profileConfig.profileName, profileConfig, reader)
    }

    override fun unwrap(apiDevice: Reader): Reader = (apiDevice as ProfiledDevice).readerDevice as Reader
}
