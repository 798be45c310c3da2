package app.secure

/**
 * An analytics event: its kind, the properties sent with it and the people properties it increments.
 */
interface AnalyticsEvent {
    val type: Kind
    val params: Map<String, Any>
    val numericParams: Map<String, Number>

    /** Kinds of analytics events; [eventName] is the name the event filter lists, [displayName] the tracked name. */
    enum class Kind(val displayName: String) {
        DEFAULT("Default"),
        DEFAULT_OPTION("Default Option"),
        ERROR("Error"),
        EXTENDED("Extended Error"),
        INT_KEYED("Int Keyed"),
        KEY_VALUE("Key Value"),
        LIST("List"),
        FALLBACK("Other");

        val eventName: String
            get() = name

        companion object {
            /** The kind whose [eventName] is [eventName], or [FALLBACK] when there is none. */
            @JvmStatic
            fun of(eventName: String): Kind =
                values().firstOrNull { it.eventName == eventName } ?: FALLBACK
        }
    }
}
