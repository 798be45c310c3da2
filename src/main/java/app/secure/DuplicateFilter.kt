package app.secure

import android.os.SystemClock
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Holds back each [RequestRecord] until the next one arrives; an [IntPair] completes the held
 * record, and a held record older than [timeoutMs] is released on the next [transform].
 */
class DuplicateFilter(val timeoutMs: Int = 5000) : CommandTransformer {

    var lastRecord: Pair<Long, RequestRecord>? = null
    val logger: Logger = LoggerFactory.getLogger(DuplicateFilter::class.java)!!

    override fun transform(items: Iterable<AnalyticsEvent>): Iterable<AnalyticsEvent> {
        val result: MutableList<AnalyticsEvent> = mutableListOf()
        items.forEach { item ->
            filterOne(item)?.let { result.add(it) }
        }
        lastRecord?.let { last ->
            if (isExpired(last)) {
                lastRecord = null
                result.add(last.second)
            }
        }
        return result
    }

    private fun filterOne(item: AnalyticsEvent): AnalyticsEvent? = when (item) {
        is RequestRecord -> handleRecord(item)
        is IntPair -> handleEvent(item)
        else -> item
    }

    private fun handleRecord(record: RequestRecord): RequestRecord? {
        val previous = lastRecord
        lastRecord = SystemClock.elapsedRealtime() to record
        return previous?.let {
            // the message is built but not logged
            StringBuilder(StringCodec.decode("", 'K', '\u0004')).append(it.second.simpleNameOf())
                .append(StringCodec.decode("", '\u0088', '\u0003'))
            it.second
        }
    }

    private fun handleEvent(event: IntPair): RequestRecord? {
        val cached = lastRecord
        return if (cached != null) {
            lastRecord = null
            cached.second.copy(first = event.first, second = event.second)
        } else {
            // the message is built but not logged
            StringBuilder().append(event.simpleNameOf()).append(StringCodec.decode("", '\u00e0', '\u0002'))
            null
        }
    }

    private fun isExpired(entry: Pair<Long, AnalyticsEvent>) = SystemClock.elapsedRealtime() > entry.first + timeoutMs

}
