package app.secure

/** The analytics event of a stored value whose key is no longer valid. */
class StatusCode : EventParams(AppConfig.ProtocolKind.ERROR, "reason" to "INVALID_KEY")
