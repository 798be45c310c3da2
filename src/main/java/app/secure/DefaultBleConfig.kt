/*
 * Supplies a fixed set of BLE transport and beacon settings, where every member returns a constant
 * or a value computed on each call, with no stored state. The only composed value is beacon, which
 * builds a CommunicationProfile from the class's own negative numeric properties and opening
 * types. It pairs that profile with a UUID obtained reflectively.
 */
package app.secure

import com.assaabloy.mobilekeys.api.ble.OpeningType
import textutil.NameDecoder
import java.lang.reflect.InvocationTargetException
import java.util.UUID

class DefaultBleConfig : ServiceConfig, Config {
    override val protocolId: Int
        get() = 2

    override fun getLabel(): String? {
        return null
    }

    override fun getBeaconUuidPrefix(): String? {
        return null
    }

    override val connectionPriority: Int
        get() = 0

    override fun shouldNegotiateMtu(): Boolean {
        return true
    }

    override fun getConnectionTimeout(): Int {
        return 2000
    }

    override fun getDisconnectionTimeout(): Int {
        return 5000
    }

    override fun getApduTimeout(): Int {
        return 500
    }

    override fun getApduFragmentTimeout(): Int {
        return 100
    }

    override fun getEotPayload(): ByteArray {
        return ByteArray(0)
    }

    override fun autoConnect(): Boolean {
        return false
    }

    override fun transportFlags(): Int {
        return 0
    }

    override fun physicalFlags(): Int {
        return 0
    }

    override val timestamp: Long
        get() = 1000

    override val deviceName: String?
        get() = null

    override val isBeaconEnabled: Boolean
        get() = false

    override val serviceUuidPrefix: String
        get() = StringDecoder.decodeKeyed("", 'í', '\u0005')

    /**
     * Passing the text through UUID.fromString throws IllegalArgumentException if it is not a
     * UUID, and otherwise returns the canonical lowercase hyphenated form.
     */
    override val clientConfigDescriptorUuid: String
        get() = UUID.fromString(StringDecoder.decodeKeyed("", 'ð', '\u0005')).toString()

    override val characteristicUuidPrefix: String
        get() = StringDecoder.decodeKeyed("", 'ç', '\u0004')

    // Obtained through a reflective static call on UUID; failures inside the call surface unwrapped.
    private val hardwareId: UUID
        get() {
            // The method is looked up by name with no parameters and invoked with a null receiver,
            // so it must be static. An InvocationTargetException without a cause fails on the !!
            // with a NullPointerException, and a non-UUID result fails the cast.
            val method = UUID::class.java.getMethod(NameDecoder.decode("", 247.toChar(), 2.toChar()))
            val invoke = try {
                method.invoke(null)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            return invoke as UUID
        }

    /**
     * Built fresh on each access, including a new reflective hardwareId lookup. After the leading
     * byte 1, the positional arguments pass priority -39, maxRetries -65, retryCount -65 and
     * timeoutMs -75, in that order.
     */
    val beacon: ProfileConfig
        get() {
            val profile =
                CommunicationProfile(
                    1.toByte(),
                    priority,
                    maxRetries,
                    retryCount,
                    timeoutMs,
                    false,
                    false,
                    false,
                    null,
                    null,
                    openingTypes
                )
            return ProfileConfig(hardwareId, profile, "", 0)
        }

    override val txPower: Int
        get() = 2

    override val manufacturerId: Int
        get() = 302

    override val isSecure: Boolean
        get() = true

    override val isConnected: Boolean
        get() = false

    override val isPaired: Boolean
        get() = false

    override val isOpen: Boolean
        get() = true

    /**
     * These four negative values reach beacon's profile only through their positions in its
     * constructor call, so reordering the arguments there changes which value lands in which slot.
     */
    override val timeoutMs: Int
        get() = -75

    override val retryCount: Int
        get() = -65

    override val maxRetries: Int
        get() = -65

    override val priority: Int
        get() = -39

    /**
     * A new single-element set holding only PROXIMITY is built on each read.
     */
    override val openingTypes: Set<OpeningType>
        get() = setOf<OpeningType>(OpeningType.PROXIMITY)

    override val advertiseMode: Int
        get() = 2

    override fun getVersion(): Int {
        return 0
    }

    override fun getFlags(): Int {
        return 0
    }
}
