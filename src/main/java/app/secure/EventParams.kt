package app.secure

open class EventParams(
    override val type: AppConfig.ProtocolKind,
    vararg pairs: Pair<String, Any>
) : AppConfig {
    override val params: Map<String, Any> = pairs.toMap()
    override val numericParams: Map<String, Number>
        get() = emptyMap()
}
