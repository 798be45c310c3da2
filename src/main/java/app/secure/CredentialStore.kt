package app.secure

/** A store that may hold credentials; a migration asks each for its [status]. */
interface CredentialStore {

    /** What the migration does with the store: nothing to move, keys moved, or a failure. */
    enum class Status { SKIP, ADD, FAIL }

    enum class LoadState(val status: Status) { EMPTY(Status.SKIP), SUCCESS(Status.ADD), FAILED(Status.FAIL) }

    enum class StateType(val status: Status) { NONE(Status.SKIP), SAVED(Status.ADD), PENDING(Status.FAIL) }

    enum class ReaderState(val status: Status) { OK(Status.SKIP) }

    fun status(): Status
}
