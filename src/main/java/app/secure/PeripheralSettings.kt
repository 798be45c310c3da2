package app.secure

import com.assaabloy.mobilekeys.api.ble.OpeningType

/**
 * Settings of the peripheral mode: what the phone advertises and how its GATT server is laid out.
 * Declared in Kotlin so that implementations can override the values as properties.
 */
interface PeripheralSettings {
    val protocolId: Int
    val timestamp: Long
    val deviceName: String?
    val isBeaconEnabled: Boolean
    val serviceUuidPrefix: String
    val clientConfigDescriptorUuid: String
    val characteristicUuidPrefix: String
    val txPower: Int
    val manufacturerId: Int
    val isSecure: Boolean
    val isConnected: Boolean
    val isPaired: Boolean
    val isOpen: Boolean
    val timeoutMs: Int
    val retryCount: Int
    val maxRetries: Int
    val priority: Int
    val openingTypes: Set<OpeningType>
    val advertiseMode: Int

    fun getLabel(): String?
    fun getBeaconUuidPrefix(): String?
    fun getVersion(): Int
    fun getFlags(): Int
}
