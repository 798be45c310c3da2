/*
 * Picks a connection priority mode for the running device from its build properties. The
 * properties are lowercased once, when the companion object initializes, and passed to each
 * matcher. The device gets HIGH_PRIORITY as soon as any matcher accepts them, and LOW_POWER
 * otherwise.
 */
package app.secure

import android.os.Build
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Resolves the priority profile of this device by checking its manufacturer, model and product
 * against the given matchers.
 */
class DeviceProfileResolver @JvmOverloads constructor(
        val matchers: Set<(manufacturer: String, model: String, name: String) -> Boolean> =
                setOf(
                        { manufacturer, _, product -> manufacturer == StringDecoder.decodeKeyed("", '"', '?', '\u0000') && product == StringDecoder.decodeKeyed("", 'Q', '\u00a0', '\u0000') }
                )
) {
    private val logger: Logger = LoggerFactory.getLogger(DeviceProfileResolver::class.java)

    fun resolveProfile(): Config.PriorityMode {
        // Arguments go in the order manufacturer, model, product, and the default matcher ignores
        // the model. With an empty matcher set, any returns false, so the result is LOW_POWER.
        val profileMatch = matchers.any { matcher -> matcher.invoke(manufacturer, model, product) }

        return if (profileMatch) {
            Config.PriorityMode.HIGH_PRIORITY
        } else {
            Config.PriorityMode.LOW_POWER
        }
    }

    companion object {
        // Used when the build does not report a value
        private val fallbackName = StringDecoder.decodeKeyed("", 'x', '\u0016', '\u0000')
        /**
         * Values are lowercased, so matchers must compare against lowercase text; a null build
         * value is replaced by fallbackName.
         */
        private val manufacturer = if (Build.MANUFACTURER != null) Build.MANUFACTURER.lowercase() else fallbackName
        private val product = if (Build.PRODUCT != null) Build.PRODUCT.lowercase() else fallbackName
        private val model = if (Build.MODEL != null) Build.MODEL.lowercase() else fallbackName
    }
}
