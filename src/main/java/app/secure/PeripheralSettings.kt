package app.secure

import com.assaabloy.mobilekeys.api.ble.OpeningType

/**
 * Settings of the peripheral mode: what the phone advertises and how its GATT server is laid out.
 * Declared in Kotlin so that implementations can override the values as properties.
 */
interface PeripheralSettings {
    val length: Int
    val timestamp: Long
    val keyId: String?
    val isReaderEnabled: Boolean
    val serialNumber: String
    val token: String
    val url: String
    val txPower: Int
    val mtu: Int
    val isSecure: Boolean
    val isConnected: Boolean
    val isPaired: Boolean
    val isOpen: Boolean
    val timeoutMs: Int
    val retryCount: Int
    val maxRetries: Int
    val priority: Int
    val openingTypes: Set<OpeningType>
    val sleepMs: Int

    fun getLabel(): String?
    fun getDescription(): String?
    fun getVersion(): Int
    fun getFlags(): Int
}
