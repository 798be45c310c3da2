/*
 * Asks each credential store for its status once, in list order, and collects the simple class
 * names of the stores that report ADD. A store that reports FAIL, or that throws ApiException from
 * status(), stops the run at once. In that case the optional listener gets the names added so far
 * plus the failing name, and a MigrationException propagates. When every store passes, the
 * listener hears only if at least one name was collected, and the outcome wraps the callback when
 * one was given.
 */
package app.secure

import com.assaabloy.mobilekeys.api.MigrationException
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Synchronously migrates the given credential stores in order.
 * If a listener is supplied, it is told which stores were added, or which store failed.
 * A failing store stops the migration with a [MigrationException].
 */
class KeyMigrator(private val items: List<CredentialStore>,
                  private val listener: ChannelListener? = null,
                  private val callback: MobileKeysCallback? = null
) : KeyMigration {
    private val log: Logger = LoggerFactory.getLogger(KeyMigrator::class.java)!!
    override fun migrate(): MigrationOutcome {
        // message texts below are built but not emitted
        StringBuilder().append(items.size).append(
            StringCipher.decodeKeyed("", '\u008c', '\u0004')
        )
        val addedKeys: MutableList<String> = ArrayList()
        for (provider in items) {
            StringBuilder(StringCipher.decodeTableKeyed("", '\u00f8', '3', '\u0001')).append(
                ClassNames.simpleNameOf(provider)
            )
            try {
                // status() is called exactly once per store, and SKIP or any status not listed
                // leaves addedKeys unchanged.
                when (provider.status()) {
                    CredentialStore.Status.SKIP -> StringBuilder(
                        StringCipher.decodeTableKeyed("", '\u0081', '\u00f1', '\u0003')
                    ).append(ClassNames.simpleNameOf(provider))
                    // Names are collected rather than store objects, so two stores of the same
                    // class add the same name twice.
                    CredentialStore.Status.ADD -> addedKeys.add(ClassNames.simpleNameOf(provider))
                    CredentialStore.Status.FAIL ->  failMigration(addedKeys, ClassNames.simpleNameOf(provider), null)
                    else -> Unit
                }
            } catch (e: ApiException) {
                // A failure inside status() is reported like FAIL, but the ApiException is kept as
                // the cause of the thrown exception.
                failMigration(addedKeys, ClassNames.simpleNameOf(provider), e)
            }
        }
        if (addedKeys.isNotEmpty()) {
            listener?.onResponse(MigratedKeysMessage(addedKeys))
        }
        // With a callback the result is a CallbackOutcome around it, and without one it is
        // BooleanFlag(true).
        return callback?.let { CallbackOutcome(it) } ?: BooleanFlag(true)
    }

    /**
     * The return type Nothing lets both the FAIL branch and the catch block end the loop, because
     * this function always throws.
     */
    private fun failMigration(
        addedKeys: MutableList<String>,
        provider: String,
        e: ApiException?
    ): Nothing {
        StringBuilder(StringCipher.decodeKeyed("", '\u00c3', '\u0000')).append(provider).append(
            StringCipher.decodeTableKeyed("", '\u00c9', '3', '\u0002'))
        // The listener is told before the throw so it sees partial progress. For stores A (ADD), B
        // (FAIL) and C, it receives [A] and B, and C is never checked.
        listener?.onResponse(KeyValueMessage(addedKeys, provider))
        if (e != null) {
            throw MigrationException(StringBuilder(StringCipher.decodeKeyed("", '\u0081', '\u0002')).append(provider).toString(), e)
        } else {
            throw MigrationException(StringBuilder(StringCipher.decodeTableKeyed("", '\u00cd', '\u0019', '\u0001')).append(provider).toString())
        }
    }
}
