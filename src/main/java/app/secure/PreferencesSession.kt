package app.secure

import android.content.SharedPreferences

/** An encrypted session for values kept in the given preferences, under the library's key buffer. */
class PreferencesSession(val preferences: SharedPreferences) : EncryptedSession(KeyBuffer())
