/*
 * Passes every analytics event through as the same, unchanged instance, after building a text from
 * its type name and params.
 */
package app.secure

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class LoggingFilter(): ResultTransformer {
    val logger: Logger = LoggerFactory.getLogger(LoggingFilter::class.java)!!
    /**
     * apply returns src itself, so this never yields null.
     */
    override fun convert(src: AnalyticsEvent): AnalyticsEvent? = src.apply {
        // message text is built but not emitted
        StringBuilder(StringCipher.decodeKeyed("", '\u0093', '\u0000')).append(type.name).append(
            params
        )
    }
}
