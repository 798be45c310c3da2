package app.secure

/**
 * An event that [DuplicateFilter] holds back until the [IntPair] that completes it ([first], [second]) arrives.
 */
data class RequestRecord(
    override val type: AnalyticsEvent.Kind,
    val first: Int = 0,
    val second: Int = 0
) : AnalyticsEvent {
    override val params: Map<String, Any>
        get() = IntPair(first, second).params
    override val numericParams: Map<String, Number>
        get() = emptyMap()
}
