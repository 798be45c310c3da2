package app.secure

/** The analytics event of a stored value whose key is no longer valid. */
class InvalidKeyEvent : EventParams(AnalyticsEvent.Kind.ERROR, "reason" to "INVALID_KEY")
