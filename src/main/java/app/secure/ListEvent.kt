/*
 * Builds a LIST event whose only parameter maps a decoded key to the given strings.
 */
package app.secure

class ListEvent(list: List<String>) : EventParams(AnalyticsEvent.Kind.LIST, StringDecoder.decodeTableKeyed("", '\u00fc', 'e', '\u0000') to list) {

    companion object ListEventDefaults {
        @JvmField
        val DEFAULT_KEY: String = StringDecoder.decodeTableKeyed("", 'w', '\u00d1', '\u0000')
    }
}
