/*
 * Sends analytics to Mixpanel for one install. Construction identifies the Mixpanel instance with
 * a per-install id kept in shared preferences, then registers device and build facts as super
 * properties that ride along on later events. Channel callbacks drive the rest: onMessage and
 * onAlert refresh identity super properties, and onStatus starts timing an event. onResponse
 * passes each event through the processors list in order, then increments numeric people
 * properties and tracks the result. The fixed property names come from the companion's decoded
 * constants, computed once when the class loads.
 */
package app.secure

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import com.assaabloy.mobilekeys.api.EventParameters
import com.mixpanel.android.mpmetrics.MixpanelAPI
import java.lang.reflect.InvocationTargetException
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory
import textutil.NameDecoder

class AnalyticsTracker(context: Context, private val appInfo: SettingsStore, private val userInfo: UserProfile, private val apiToken: String, private val eventParameters: EventParameters, private val processors: List<CommandTransformer>) : ChannelListener {

    /**
     * Built during field initialization, before init runs. Its first argument is the same
     * pipe-joined device string that onReady registers.
     */
    private val sessionTracker = SharedPrefsValueStore(
        describeAppInfo(appInfo),
        DeviceStateManager.openPreferences(context)
    )
    /**
     * Assigned in init rather than inline, so both are set before onReady reads them.
     */
    private val mixpanel: MixpanelAPI
    private val debuggable: Boolean
    private val logger = LoggerFactory.getLogger(AnalyticsTracker::class.java)!!

    init {
        mixpanel = initMixpanel(context)
        debuggable = isDebuggable(context)
        // Must follow the two assignments above, since onReady reads mixpanel and debuggable.
        onReady()
    }

    private fun initMixpanel(context: Context): MixpanelAPI {
        // The third argument, false, is Mixpanel's opt-out-tracking default. A null instance slips
        // past the two identify calls and then fails at the !! with a NullPointerException.
        val instance = MixpanelAPI.getInstance(context, SDK_KEY, false)
        val id = getInstallId(context)
        instance?.people?.identify(id)
        instance?.identify(id)
        return instance!!
    }

    override fun onReady() {
        val props: MutableMap<String, Any> = mutableMapOf(
            API_TOKEN_KEY to apiToken,
            SDK_VERSION_KEY to appInfo.sdkVersion,
            APP_INFO_KEY to describeAppInfo(appInfo),
            ROOT_DETECTED_KEY to appInfo.isRootDetected,
            DEBUG_FLAGS_KEY to DebugFlags.isEnabled(),
            DEBUGGABLE_KEY to debuggable
        )
        // With a custom event value, that value is added as a Short. Without one, nothing is added
        // and DROPPED_EVENT_VALUE_KEY is unregistered.
        val eventValue = eventParameters.customEventValue()
        if (eventValue != null) {
            props[EVENT_VALUE_KEY] = eventValue.toShort()
        } else {
            mixpanel.unregisterSuperProperty(DROPPED_EVENT_VALUE_KEY)
        }
        mixpanel.registerSuperPropertiesMap(props)
    }

    /**
     * For example, flags 0b0110 with mask 0b0010 gives 0b0010, so true; the same flags with mask
     * 0b1000 gives 0, so false.
     */
    fun hasFlag(flags: Int, mask: Int): Boolean {
        return (flags and mask) != 0
    }

    private fun isDebuggable(context: Context): Boolean {
        return hasFlag(context.applicationInfo.flags, ApplicationInfo.FLAG_DEBUGGABLE)
    }

    // Methods are looked up by name at runtime.
    private fun getInstallId(context: Context): String {
        // Finds a public Context method that takes a String and an int. Its result is cast to
        // SharedPreferences below, so it must return one.
        val method = Context::class.java.getMethod(
            NameDecoder.decode("", '5', '\u0003'),
            String::class.java,
            Int::class.javaPrimitiveType
        )
        val result = try {
            method.invoke(context, PREFERENCES_NAME, 0)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        val preferences = result as SharedPreferences
        // The lambda passed to readPreference builds a value by calling a no-argument static UUID
        // method found by decoded name, then returns that UUID's string form.
        return PreferenceCache.readPreference(preferences, INSTALL_ID_KEY) {
            val uuidMethod = UUID::class.java.getMethod(NameDecoder.decode("", '1', '\u0002'))
            val uuid = try {
                uuidMethod.invoke(null)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            (uuid as UUID).toString()
        }
    }

    override fun onMessage(type: String, id: Int) {
        // Identity super properties are registered before the check, so they already carry this
        // type when the IntKeyedParams event is tracked.
        val props = buildIdentityProps(type)
        mixpanel.people.set(MESSAGE_ID_KEY, id)
        mixpanel.registerSuperPropertiesMap(props)
        // An IntKeyedParams event is sent only when saveIfChanged reports true for this id.
        if (sessionTracker.saveIfChanged(id)) {
            onResponse(IntKeyedParams(id))
        }
    }

    override fun onStatus(type: AnalyticsEvent.Kind) {
        // Mixpanel starts a timer under this name; a later track with the same displayName carries
        // the elapsed time.
        mixpanel.timeEvent(type.displayName)
    }

    override fun onResponse(event: AnalyticsEvent) {
        dispatchEvent(event) {
            val incrementProps = it.numericParams
            if (incrementProps.isNotEmpty()) {
                mixpanel.people.increment(incrementProps)
            }
            // Copies params so the two added keys leave the event's own map untouched. Hours are
            // truncated: a createdTime of 5,400,000 ms gives 1.
            val props = it.params.toMutableMap()
            props[CREATED_HOURS_KEY] = TimeUnit.MILLISECONDS.toHours(appInfo.createdTime)
            props[USER_ID_KEY] = userInfo.userId
            mixpanel.trackMap(it.type.displayName, props)
        }
    }

    override fun onAlert(identity: String) {
        val props = buildIdentityProps(identity)
        mixpanel.registerSuperPropertiesMap(props)
    }

    /**
     * A null identity adds nothing. The cleared key is set to an empty string on both the people
     * profile and the returned map every time, so the map holds one or two entries.
     */
    private fun buildIdentityProps(identity: String?): Map<String, Any> {
        val result = mutableMapOf<String, Any>()
        identity?.let {
            mixpanel.people.set(IDENTITY_PEOPLE_KEY, it)
            result.put(IDENTITY_KEY, it)
        }
        mixpanel.people.set(CLEARED_PEOPLE_KEY,"")
        result.put(CLEARED_KEY,"")
        return result
    }

    private fun dispatchEvent(event: AnalyticsEvent, handler: (AnalyticsEvent) -> Unit) {
        // Each processor receives the previous one's output, in list order. With an empty list,
        // the handler sees only the original event.
        var vector: Iterable<AnalyticsEvent> = singletonList(event)
        for (processor in processors) {
            vector = processor.transform(vector)
        }
        for (ev in vector) {
            handler(ev)
        }
    }

    private fun describeAppInfo(appInfo: SettingsStore): String {
        // For manufacturer A, model B, osVersion 14 and sdkVersion 3, this gives A|B|14|3.
        return "${appInfo.manufacturer}|${appInfo.model}|${appInfo.osVersion}|${appInfo.sdkVersion}"
    }

    companion object DebugFlags {
        private val API_TOKEN_KEY: String = StringDecoder.decodeKeyed("", '\u008c', '\u0004')
        private val SDK_VERSION_KEY: String = StringDecoder.decodeTableKeyed("", '\u00c1', '=', '\u0003')
        private val APP_INFO_KEY: String = StringDecoder.decodeKeyed("", '\u000f', '\u0003')
        private val ROOT_DETECTED_KEY: String = StringDecoder.decodeKeyed("", 'v', '\u0001')
        private val DEBUG_FLAGS_KEY: String = StringDecoder.decodeKeyed("", '?', '\u0000')
        private val DEBUGGABLE_KEY: String = StringDecoder.decodeKeyed("", 'e', '\u0001')
        private val EVENT_VALUE_KEY: String = StringDecoder.decodeTableKeyed("", 'U', '\u00c4', '\u0000')
        private val DROPPED_EVENT_VALUE_KEY: String = StringDecoder.decodeTableKeyed("", '~', '\u0097', '\u0000')
        private val PREFERENCES_NAME: String = StringDecoder.decodeKeyed("", 'x', '\u0004')
        private val INSTALL_ID_KEY: String = StringDecoder.decodeTableKeyed("", 'N', '\u00f1', '\u0002')
        private val MESSAGE_ID_KEY: String = StringDecoder.decodeTableKeyed("", '\u00db', '\u00e2', '\u0001')
        private val CREATED_HOURS_KEY: String = StringDecoder.decodeTableKeyed("", '\u00d8', '\u00bc', '\u0002')
        private val USER_ID_KEY: String = StringDecoder.decodeKeyed("", '\u00af', '\u0004')
        private val IDENTITY_PEOPLE_KEY: String = StringDecoder.decodeTableKeyed("", 'T', '\u00d5', '\u0000')
        private val IDENTITY_KEY: String = StringDecoder.decodeKeyed("", '\u009e', '\u0003')
        private val CLEARED_PEOPLE_KEY: String = StringDecoder.decodeTableKeyed("", '-', 'l', '\u0003')
        private val CLEARED_KEY: String = StringDecoder.decodeKeyed("", '\u00c0', '\u0003')
        private val SDK_KEY: String = StringDecoder.decodeTableKeyed("", 'e', '\u0013', '\u0001')

        @JvmField
        val PROPERTY_NAME: String = StringDecoder.decodeKeyed("", '\u0082', '\u0003')

        /**
         * Returns a constant, so DEBUG_FLAGS_KEY is always registered as false. Though private, it
         * is reachable from the outer class.
         */
        private fun isEnabled(): Boolean {
            return false
        }
    }
}
