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

    private val sessionTracker = SharedPrefsValueStore(
        describeAppInfo(appInfo),
        DeviceStateManager.openPreferences(context)
    )
    private val mixpanel: MixpanelAPI
    private val debuggable: Boolean
    private val logger = LoggerFactory.getLogger(AnalyticsTracker::class.java)!!

    init {
        mixpanel = initMixpanel(context)
        debuggable = isDebuggable(context)
        onReady()
    }

    private fun initMixpanel(context: Context): MixpanelAPI {
        val instance = MixpanelAPI.getInstance(context, SDK_KEY, false)
        val id = getInstallId(context)
        instance?.people?.identify(id)
        instance?.identify(id)
        return instance!!
    }

    override fun onReady() {
        val props: MutableMap<String, Any> = mutableMapOf(
            CONST_1 to apiToken,
            CONST_2 to appInfo.userName,
            CONST_3 to describeAppInfo(appInfo),
            CONST_4 to appInfo.isDebug,
            CONST_5 to DebugFlags.isEnabled(),
            CONST_6 to debuggable
        )
        val eventValue = eventParameters.customEventValue()
        if (eventValue != null) {
            props[CONST_7] = eventValue.toShort()
        } else {
            mixpanel.unregisterSuperProperty(CONST_8)
        }
        mixpanel.registerSuperPropertiesMap(props)
    }

    fun hasFlag(flags: Int, mask: Int): Boolean {
        return (flags and mask) != 0
    }

    private fun isDebuggable(context: Context): Boolean {
        return hasFlag(context.applicationInfo.flags, ApplicationInfo.FLAG_DEBUGGABLE)
    }

    // Methods are looked up by name at runtime.
    private fun getInstallId(context: Context): String {
        val method = Context::class.java.getMethod(
            NameDecoder.decode("", '5', '\u0003'),
            String::class.java,
            Int::class.javaPrimitiveType
        )
        val result = try {
            method.invoke(context, CONST_9, 0)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        val preferences = result as SharedPreferences
        return PreferenceCache.readPreference(preferences, CONST_10) {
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
        val props = buildIdentityProps(type)
        mixpanel.people.set(CONST_11, id)
        mixpanel.registerSuperPropertiesMap(props)
        if (sessionTracker.saveIfChanged(id)) {
            onResponse(IntKeyedParams(id))
        }
    }

    override fun onStatus(type: AnalyticsEvent.Kind) {
        mixpanel.timeEvent(type.displayName)
    }

    override fun onResponse(event: AnalyticsEvent) {
        dispatchEvent(event) {
            val incrementProps = it.numericParams
            if (incrementProps.isNotEmpty()) {
                mixpanel.people.increment(incrementProps)
            }
            val props = it.params.toMutableMap()
            props[CONST_12] = TimeUnit.MILLISECONDS.toHours(appInfo.createdTime)
            props[CONST_13] = userInfo.userId
            mixpanel.trackMap(it.type.displayName, props)
        }
    }

    override fun onAlert(identity: String) {
        val props = buildIdentityProps(identity)
        mixpanel.registerSuperPropertiesMap(props)
    }

    private fun buildIdentityProps(identity: String?): Map<String, Any> {
        val result = mutableMapOf<String, Any>()
        identity?.let {
            mixpanel.people.set(CONST_14, it)
            result.put(CONST_15, it)
        }
        mixpanel.people.set(CONST_16,"")
        result.put(CONST_17,"")
        return result
    }

    private fun dispatchEvent(event: AnalyticsEvent, handler: (AnalyticsEvent) -> Unit) {
        var vector: Iterable<AnalyticsEvent> = singletonList(event)
        for (processor in processors) {
            vector = processor.transform(vector)
        }
        for (ev in vector) {
            handler(ev)
        }
    }

    private fun describeAppInfo(appInfo: SettingsStore): String {
        return "${appInfo.token}|${appInfo.endpoint}|${appInfo.serverUrl}|${appInfo.userName}"
    }

    companion object DebugFlags {
        private val CONST_1: String = StringDecoder.decodeKeyed("", '\u008c', '\u0004')
        private val CONST_2: String = StringDecoder.decodeTableKeyed("", '\u00c1', '=', '\u0003')
        private val CONST_3: String = StringDecoder.decodeKeyed("", '\u000f', '\u0003')
        private val CONST_4: String = StringDecoder.decodeKeyed("", 'v', '\u0001')
        private val CONST_5: String = StringDecoder.decodeKeyed("", '?', '\u0000')
        private val CONST_6: String = StringDecoder.decodeKeyed("", 'e', '\u0001')
        private val CONST_7: String = StringDecoder.decodeTableKeyed("", 'U', '\u00c4', '\u0000')
        private val CONST_8: String = StringDecoder.decodeTableKeyed("", '~', '\u0097', '\u0000')
        private val CONST_9: String = StringDecoder.decodeKeyed("", 'x', '\u0004')
        private val CONST_10: String = StringDecoder.decodeTableKeyed("", 'N', '\u00f1', '\u0002')
        private val CONST_11: String = StringDecoder.decodeTableKeyed("", '\u00db', '\u00e2', '\u0001')
        private val CONST_12: String = StringDecoder.decodeTableKeyed("", '\u00d8', '\u00bc', '\u0002')
        private val CONST_13: String = StringDecoder.decodeKeyed("", '\u00af', '\u0004')
        private val CONST_14: String = StringDecoder.decodeTableKeyed("", 'T', '\u00d5', '\u0000')
        private val CONST_15: String = StringDecoder.decodeKeyed("", '\u009e', '\u0003')
        private val CONST_16: String = StringDecoder.decodeTableKeyed("", '-', 'l', '\u0003')
        private val CONST_17: String = StringDecoder.decodeKeyed("", '\u00c0', '\u0003')
        private val SDK_KEY: String = StringDecoder.decodeTableKeyed("", 'e', '\u0013', '\u0001')

        @JvmField
        val PROPERTY_NAME: String = StringDecoder.decodeKeyed("", '\u0082', '\u0003')

        private fun isEnabled(): Boolean {
            return false
        }
    }
}
