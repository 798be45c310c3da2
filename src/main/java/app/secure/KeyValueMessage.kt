/*
 * Builds a KEY_VALUE analytics event by pairing two decoded parameter names with the supplied key
 * path and value.
 */
package app.secure

import kotlin.to

class KeyValueMessage(keyPath: List<String>, value: String) : EventParams(
    AnalyticsEvent.Kind.KEY_VALUE,
    StringDecoder.decodeKeyed("", '\u0017', '\u0000') to keyPath,
    StringDecoder.decodeKeyedExtended("", '\u00e5', '{', '\u0002') to value
) {
    companion object {
        @JvmField
        val EMPTY_KEY: String = StringDecoder.decodeKeyed("", '\u0090', '\u0003')
    }
}
