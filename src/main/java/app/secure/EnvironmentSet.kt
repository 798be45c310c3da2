/*
 * Gives BaseEnvironmentSet its HTTP requests as deferred calls, each opening its own connection
 * and returning the status code and UTF-8 body.
 */
package app.secure

import java.net.HttpURLConnection
import java.net.URL

/** [BaseEnvironmentSet] over [HttpURLConnection]: the status code and the body of the answer. */
class EnvironmentSet : BaseEnvironmentSet {

    /**
     * Nothing is sent until the returned function is invoked, and each invocation makes a new
     * request.
     */
    override fun newRequest(url: String, kind: BaseEnvironmentSet.RequestKind): () -> HttpResult = {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = kind.method
            val code = connection.responseCode
            // For statuses from 400 up, getInputStream would throw, so the body is read from the
            // error stream instead.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            // A missing stream gives an empty body.
            val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            HttpResult(code, body)
        } finally {
            connection.disconnect()
        }
    }
}
