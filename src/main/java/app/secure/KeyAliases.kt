package app.secure

/** The aliases under which the keystore keeps the library's keys. */
object KeyAliases {

    enum class Mode {
        Default;

        /** The alias that a key of this mode is kept under anew. */
        fun normalized(): Mode = Default

        companion object {
            /** The mode whose name is the alias, or the fallback. */
            @JvmStatic
            fun prefOr(alias: String?, fallback: Mode): Mode = values().firstOrNull { it.name == alias } ?: fallback
        }
    }
}
