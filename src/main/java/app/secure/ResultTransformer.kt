package app.secure

/**
 * A ResultTransformer converts an [AnalyticsEvent] into another or removes it from
 * further processing altogether.
 */
interface ResultTransformer : CommandTransformer {

    fun convert(event: AnalyticsEvent): AnalyticsEvent?

    override fun transform(events: Iterable<AnalyticsEvent>): List<AnalyticsEvent> {
        return ArrayList<AnalyticsEvent>().apply {
            events.forEach {
                convert(it)?.let { add(it) }
            }
        }
    }
}
