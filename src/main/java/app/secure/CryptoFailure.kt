package app.secure

/** The analytics event of a failed encryption or decryption of stored data. */
class CryptoFailure(reason: Reason) : EventParams(AnalyticsEvent.Kind.ERROR, "reason" to reason.name) {

    enum class Reason { ENCRYPTION_FAILED, DECRYPTION_FAILED }
}
