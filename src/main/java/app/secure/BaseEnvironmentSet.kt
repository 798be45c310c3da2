package app.secure

/** Makes HTTP requests that run when called. */
interface BaseEnvironmentSet {

    fun newRequest(url: String, kind: RequestKind): () -> HttpResult

    /** What a request does, with its HTTP method. */
    enum class RequestKind(val method: String) {
        /** Reads an entry. */
        ENTRY("GET")
    }
}
