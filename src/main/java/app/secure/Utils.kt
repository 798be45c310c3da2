/*
 * Small helpers for scoped resources, conditional callbacks, null and membership checks, and
 * guards that either return a value or call a fallback that cannot return.
 */
package app.secure

/**
 * Creates a fresh ResourceScope for each call and closes it whether the block returns or throws,
 * passing the block's result through.
 */
inline fun <T> useResource(block: (ResourceScope) -> T): T {
    return ResourceScope().use { block(it) }
}

/**
 * Calls nextBlock repeatedly and hands each value to block, stopping at the first null; if the
 * first call yields null, block never runs.
 */
fun <T : Any> forEachGenerated(nextBlock: () -> T?, block: (T) -> Unit) {
    val seq = generateSequence(nextBlock)
    seq.forEach(block)
}

/**
 * Block receives the receiver cast to R, not other, and runs only when the two compare equal.
 */
fun <T, R : T> T.ifEqual(other: R, block: (R) -> Unit) {
    if (this == other) {
        block(this as R)
    }
}

fun <T, R : T> T.ifNotEqual(other: R, block: (T) -> Unit) {
    if (this != other) {
        block(this)
    }
}

fun Any?.isNotNull(): Boolean {
    return this != null
}

fun Any?.isNull(): Boolean {
    return this == null
}

fun CharSequence?.isNullOrEmpty(): Boolean {
    return this == null || this.length == 0
}

fun <T> singletonList(item: T): Iterable<T> {
    return listOf(item)
}

fun <T> T.isIn(vararg values: T): Boolean {
    return this in values
}

inline fun <reified T : Any> simpleNameOfType(): String {
    return T::class.java.simpleName ?: StringDecoder.decodeDoubleKeyed("", '\u00f8', 'W', '\u0003')
}

fun Any.simpleNameOf(): String {
    return this::class.java.simpleName ?: StringDecoder.decodeKeyed("", ')', '\u0003')
}

/**
 * Fallback returns Nothing, so it must throw rather than return; when this function returns, the
 * result is always true.
 */
fun requireTrue(value: Boolean, block: () -> Nothing): Boolean {
    if (!value) block()
    return value
}

fun requireTrueLazy(condition: () -> Boolean, fallback: () -> Nothing): Boolean {
    val value = condition()
    if (!value) fallback()
    return value
}

/**
 * Because fallback cannot return, a returned value is non-null and accepted by the predicate; the
 * default predicate accepts any non-null value.
 */
fun <T> requireMatch(
    value: T?,
    predicate: (T) -> Boolean = { true },
    fallback: () -> Nothing
): T {
    if (value == null || !predicate(value)) fallback()
    return value
}

fun <T> T?.requireMatchOrThrow(
    predicate: (T) -> Boolean = { true },
    fallback: () -> Nothing
): T {
    if (this == null || !predicate(this)) fallback()
    return this
}

// A Boolean passes only when true; any other value passes when it is a T.
inline fun <reified T> T.unboxOrThrow(fallback: () -> Nothing): T {
    return when (this) {
        is Boolean -> if (this) this as T else fallback()
        is T -> this
        else -> fallback()
    }
}

/**
 * Both values must be non-null and pass the predicate together, else fallback runs; for example,
 * pairIfMatch(1, 2, { a, b -> a < b }) returns 1 to 2.
 */
fun <T, R> pairIfMatch(
    first: T?,
    second: R?,
    predicate: (T, R) -> Boolean = { _, _ -> true },
    fallback: () -> Nothing
): Pair<T, R> {
    if (first == null || second == null || !predicate(first, second)) fallback()
    return first to second
}
