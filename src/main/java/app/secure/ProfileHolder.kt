package app.secure

/** What a transceiver tells about itself: its priority and the message of its last error, if any. */
interface ProfileHolder {
    val priority: Int
    val errorMessage: String?
}
