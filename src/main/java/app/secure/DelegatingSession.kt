package app.secure

/** An encrypted session whose key comes from the given source. */
class DelegatingSession(source: AesCbcCipher) : EncryptedSession(source)

/** The key source derived on the device from its context. */
typealias ContextSessionSource = secure.DeviceKeyProvider
