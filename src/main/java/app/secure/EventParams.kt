/*
 * Wraps an event kind and key–value pairs as an analytics event whose numeric parameters are
 * always empty.
 */
package app.secure

open class EventParams(
    override val type: AnalyticsEvent.Kind,
    vararg pairs: Pair<String, Any>
) : AnalyticsEvent {
    override val params: Map<String, Any> = pairs.toMap()
    override val numericParams: Map<String, Number>
        get() = emptyMap()
}
