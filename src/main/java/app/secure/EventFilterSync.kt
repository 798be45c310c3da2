/*
 * Filters analytics events against an allow-list of event names, dropping any event whose name is
 * not on it. The constructor reads the list from shared preferences, or uses every
 * AnalyticsEvent.Kind name when none is stored, and then starts a background request. A successful
 * JSON response replaces the list and is written back to preferences for the next start. The
 * companion builds the request address from the device's manufacturer, model and OS release plus
 * the key prefix.
 */
package app.secure

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Build

import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter
import com.google.gson.Gson

import strings.MethodNameDecoder

import java.lang.reflect.InvocationTargetException
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.util.HashSet
import java.util.concurrent.Executor

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class EventFilterSync(
    context: Context,
    keyPrefix: String,
    preferences: SharedPreferences,
    requestFactory: BaseEnvironmentSet,
    baseUrl: String? = buildUrl(
        CipherOperations.getIdentifier(context),
        keyPrefix
    ),
    executor: Executor = AsyncTask.THREAD_POOL_EXECUTOR
) : ResultTransformer {

    private val preferences: SharedPreferences
    private val requestFactory: BaseEnvironmentSet
    private val keySuffix: String?
    private val executor: Executor
    /**
     * Replaced as a whole by the sync callback; convert always reads whichever filter is current.
     */
    private var eventFilter: ValidEventFilter

    init {
	this.preferences = preferences
        this.requestFactory = requestFactory
        this.keySuffix = baseUrl
        this.executor = executor
        // The default set is non-null, so a first launch with nothing stored admits every known
        // event kind.
        val eventNames = preferences.getStringSet(
            StringDecoder.decode("", 'w', '\u0000'),
            eventTypeNames()
        )!!
        this.eventFilter = ValidEventFilter(eventNames)
        startSync()
    }

    constructor(context: Context, keyPrefix: String) : this(
        context,
        keyPrefix,
        DeviceStateManager.openPreferences(context),
        EnvironmentSet()
    )

    private fun eventTypeNames(): Set<String> {
        val names = HashSet<String>()
        for (value in AnalyticsEvent.Kind.values()) {
            names.add(value.eventName)
        }
        return names
    }

    private fun startSync() {
        // buildUrl returns null when the identifier is not a valid URL, and a null address skips
        // the request, leaving the stored or default list in use.
        val urlSuffix = this.keySuffix ?: return
        executeTask(
            createTask(
                this.requestFactory.newRequest(urlSuffix, BaseEnvironmentSet.RequestKind.ENTRY),
                { _: Throwable ->
                    // A failed fetch keeps the current filter.
                },
                { result: HttpResult ->
     		    if (result.isSuccess()) {
			 // Only a successful result reaches this point; the new filter takes effect
			 // immediately, and saving its events lets the next construction start from it.
			 this.eventFilter = Gson().fromJson(result.getBody(), ValidEventFilter::class.java)
			 val editMethod = SharedPreferences::class.java.getMethod(
			       MethodNameDecoder.decodeKeyed("", 'C', '\u00d7', '\u0000')
			    )
			 // Invoke wraps anything the target throws, so the cause is rethrown to surface the
			 // original error.
			 val editor = try {
			       editMethod.invoke(this.preferences)
			    } catch (e: InvocationTargetException) {
			       throw e.cause!!
			    }
			 (editor as SharedPreferences.Editor).putStringSet(
			       StringDecoder.decodeKeyed("", '\u00ab', 'u', '\u0000'),
			       this.eventFilter.getEvents()
			    ).apply()
		    }
		}
             )
        )
    }

    private fun executeTask(task: AsyncTask<Void, Void, *>) {
        task.executeOnExecutor(this.executor, *emptyArray<Void?>())
    }

    override fun convert(type: AnalyticsEvent): AnalyticsEvent? {
        // Matching is by exact event name; an event whose name is missing from the filter yields
        // null instead of the event.
        return if (this.eventFilter.getEvents().contains(type.type.eventName)) type else null
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(EventFilterSync::class.java)
        private val keyPrefix: String = StringDecoder.decode("", '\u0081', '\u0005')
        private val keySuffixDefault: String = StringDecoder.decode("", '\u00a9', '\u0005')

        // Path segment built from the device description and the given prefix.
        private fun devicePath(keyPrefix: String): String {
            return StringBuilder(StringDecoder.decode("", '\u00fc', '\u0001'))
                .append(Build.MANUFACTURER).append('/')
                .append(Build.MODEL).append('/')
                .append(Build.VERSION.RELEASE)
                .append(StringDecoder.decodeKeyed("", '5', 'H', '\u0002'))
                .append(keyPrefix).append('/')
                .toString()
        }

        /**
         * The identifier's protocol, host and port are kept and the device path is appended to its
         * path, which drops any query or fragment; port -1 from a URL without an explicit port
         * means no port to URI. For example, a base path of /v1 becomes /v1 followed by the device
         * path ending in '/'.
         */
        private fun buildUrl(baseUrl: String, keyPrefix: String): String? {
            val path = devicePath(keyPrefix)
            return try {
                val url = URL(baseUrl)
                URI(url.protocol, null, url.host, url.port, url.path + path, null, null)
                    .toURL().toExternalForm()
            } catch (e: MalformedURLException) {
                null
            } catch (e: URISyntaxException) {
                null
            }
        }
    }
}
