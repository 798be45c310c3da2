/*
 * Builds the key migrators that move credentials into the current store. Each migrator gets a list
 * of credential stores and the shared channel listener, and the full variant also gets the
 * caller's callback.
 */
package app.secure

import android.content.Context
import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import java.util.Queue

class KeyMigratorFactory(
    private val context: Context,
    private val handlerConfig: ChannelListener
) : KeyMigrationFactory {

    override fun createDefault(): KeyMigrator {
        // The stores are listed in a fixed order: the keystore store, then the shared preferences
        // store, then the state resolver.
        val credentials: List<CredentialStore> =
            listOf(
                KeystoreCredentialStore(context),
                SharedPrefsCredentialStore(context),
                StateResolver(context)
            )
        return KeyMigrator(credentials, handlerConfig)
    }

    override fun create(
        callback: MobileKeysCallback,
        httpClient: HttpClient,
        sessionConfig: SessionConfig,
        settingsStore: SettingsStore,
        queue: Queue<KeyReference>,
        list: List<ApplicationProperty>
    ): KeyMigrator {
        // This migrator checks only the reader state held in the settings store, and it hands the
        // results to the given callback.
        val credentials: List<CredentialStore> =
            listOf(
                ReaderStateChecker(settingsStore)
            )
        return KeyMigrator(credentials, handlerConfig, callback)
    }
}
