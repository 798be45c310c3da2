package app.secure

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException

import org.slf4j.LoggerFactory

/**
 * Reports the reader state as OK only when an access token is known and no update is pending.
 */
class ReaderStateChecker(private val credentials: SettingsStore) : CredentialStore {
    private val logger = LoggerFactory.getLogger(ReaderStateChecker::class.java)!!

    @Throws(ApiException::class)
    override fun status(): CredentialStore.Status = getReaderState().status

    fun getReaderState(): CredentialStore.ReaderState {
        if (credentials.accessToken == null || credentials.isUpdateAvailable) {
            throw ApiException(InternalErrorCode.ENDPOINT_ERROR)
        }
        return CredentialStore.ReaderState.OK
    }
}
