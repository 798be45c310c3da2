/*
 * Mutable holder for a nullable value; empty() returns one shared instance, so setting value on it
 * changes every empty result.
 */
package app.secure

class Optional<T>(
    var value: T?
) {
    private constructor() : this(null)

    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> empty(): Optional<T> =
            EMPTY as Optional<T>

        private val EMPTY = Optional<Any>()
    }
}
