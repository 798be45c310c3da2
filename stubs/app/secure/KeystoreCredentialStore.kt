package app.secure

import android.content.Context

/**
 * Stand-in for the credential store that older versions kept in the Android keystore, which is the host's and does
 * not run under Robolectric: it holds nothing, so a migration finds nothing to move from it.
 */
class KeystoreCredentialStore(val context: Context) : CredentialStore {

    override fun status(): CredentialStore.Status = CredentialStore.Status.SKIP
}
