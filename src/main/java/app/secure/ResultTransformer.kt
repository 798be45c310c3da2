package app.secure

/**
 * A ResultTransformer converts an [AppConfig] into another or removes it from
 * further processing altogether.
 */
interface ResultTransformer : CommandTransformer {

    fun convert(config: AppConfig): AppConfig?

    override fun transform(configurations: Iterable<AppConfig>): List<AppConfig> {
        return ArrayList<AppConfig>().apply {
            configurations.forEach {
                convert(it)?.let { add(it) }
            }
        }
    }
}
