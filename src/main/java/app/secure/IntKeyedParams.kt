package app.secure

class IntKeyedParams(id: Int) :
    EventParams(AnalyticsEvent.Kind.INT_KEYED, paramName to id) {
    companion object {
        val paramName: String

        init {
            // The first result is discarded; only the second value is kept.
            StringDecoder.decodeKeyed("", '\u00be', '\u0005')
            paramName = StringDecoder.decodeDoubleKeyed("", '\u008f', '\u008c', '\u0001')
        }
    }
}
