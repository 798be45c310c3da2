/*
 * Collects Closeables and closes them in reverse registration order. Every resource is attempted
 * even if earlier ones fail; only the first failure is rethrown after all have been tried.
 */
package app.secure

import java.io.Closeable

class ResourceScope : Closeable {

    private val resources = mutableListOf<Closeable>()

    /**
     * Returns its argument so a resource can be created and registered in one expression.
     */
    fun <T : Closeable> register(closeable: T): T {
        resources.add(closeable)
        return closeable
    }

    override fun close() {
        var firstThrowable: Throwable? = null

        for (resource in resources.reversed()) {
            try {
                resource.close()
            } catch (throwable: Throwable) {
                firstThrowable = firstThrowable ?: throwable
            }
        }

        firstThrowable?.also { throw it }
    }
}
