/*
 * Joins an iterable using the receiver as separator, e.g. ", ".join(listOf(1, 2)) gives "1, 2".
 */
package app.secure

@JvmOverloads
fun <T> CharSequence.join(
    iterable: Iterable<T>,
    transform: ((T) -> String)? = { it.toString() },
): String =
    iterable.joinToString(this, transform = transform)
