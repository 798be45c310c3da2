package app.secure

import android.os.SystemClock

/**
 * On completion, passes the current elapsed realtime to [tickListener]
 * as long as [entries] is not empty.
 */
class IdleWatcher<T>(
    val entries: Map<String, T>,
    val tickListener: (Long) -> Unit,
) : Callback<Void?> {
    override fun onComplete(v: Void?) {
        if (entries.isNotEmpty()) {
            val currentTime = SystemClock.elapsedRealtime()
            tickListener(currentTime)
        }
    }
}
