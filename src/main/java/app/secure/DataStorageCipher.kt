/*
 * Wraps abstract encrypt and decrypt operations so an array of byte chunks can be stored as one
 * encrypted value: each chunk is Base64-encoded, the parts are joined with a delimiter, and the
 * UTF-8 bytes of that string are encrypted. Decryption reverses the steps. Failures are reported
 * as analytics events through the Mobile Keys channel listener before the exception is rethrown.
 */
package app.secure

import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import org.bouncycastle.util.encoders.Base64
import org.bouncycastle.util.encoders.DecoderException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Encrypts and decrypts arrays of byte chunks, stored as one delimited string of Base64 parts.
 */
abstract class DataStorageCipher : CipherOperations {
    private val logger: Logger = LoggerFactory.getLogger(DataStorageCipher::class.java)

    /**
     * Decodes as UTF-8, splits on the delimiter and Base64-decodes each part. Encoding and Base64
     * errors are wrapped in an ApiException with DATA_STORAGE_DECRYPTION_FAILED. An ApiException
     * from decrypt is rethrown unchanged. Each of these cases first sends a DECRYPTION_FAILED
     * event; other exceptions pass through with no event.
     */
    fun decryptChunks(data: EncryptedData): Array<ByteArray> {
        try {
            val decrypted: ByteArray = decrypt(data)
            val text = String(decrypted, Charsets.UTF_8)
            return decodeChunks(splitChunks(text))
        } catch (e: UnsupportedEncodingException) {
            dispatchResponse(CryptoFailure(CryptoFailure.Reason.DECRYPTION_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: DecoderException) {
            dispatchResponse(CryptoFailure(CryptoFailure.Reason.DECRYPTION_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: ApiException) {
            dispatchResponse(CryptoFailure(CryptoFailure.Reason.DECRYPTION_FAILED))
            throw e
        }
    }

    @Throws(ApiException::class)
    fun decryptBytes(data: EncryptedData): ByteArray {
        return try {
            decrypt(data)
        } catch (e: ApiException) {
            // Only a key failure sends an event here, and it is an InvalidKeyEvent rather than a
            // CryptoFailure.
            if (e.cause is InvalidKeyException) {
                dispatchResponse(InvalidKeyEvent())
            }
            throw e
        }
    }

    /**
     * Empty chunks become empty Base64 parts; a trailing one is dropped again by splitChunks on
     * decryption.
     */
    fun encryptChunks(chunks: Array<ByteArray>, key: String?): EncryptedData {
        try {
            val str = joinChunks(encodeChunks(chunks))
            val input = str.toByteArray(Charsets.UTF_8)
            return encrypt(input, key)
        } catch (e: UnsupportedEncodingException) {
            dispatchResponse(CryptoFailure(CryptoFailure.Reason.ENCRYPTION_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e)
        } catch (e: ApiException) {
            dispatchResponse(CryptoFailure(CryptoFailure.Reason.ENCRYPTION_FAILED))
            throw e
        }
    }

    private fun dispatchResponse(response: AnalyticsEvent) {
        // The event is silently dropped when the instance is not a MobileKeysImpl or has no
        // channel listener.
        val mobileKeys = MobileKeysApi.getInstance().getMobileKeys()
        if (mobileKeys is MobileKeysImpl) {
            mobileKeys.channelListener()?.onResponse(response)
        }
    }

    private fun joinChunks(strings: List<String>): String {
        val delimiter = StringDecoder.decodeTableKeyed("", 'b', '\u00ea', '\u0001')
        return strings.joinToString(separator = delimiter)
    }

    // Splits on the delimiter and drops trailing empty parts.
    private fun splitChunks(combined: String): List<String> {
        val delimiter: String =
            StringDecoder.decodeKeyed("", '\u00c5', '\u0001')
        val strings = combined.split(delimiter).toMutableList()
        // For parts ["a", "b", "", ""] this gives index 1 and the result ["a", "b"]. Empty parts
        // in the middle are kept.
        val lastIndex = strings.indexOfLast { it.isNotEmpty() }
        // An empty or all-delimiter string yields no chunks.
        return if (lastIndex == -1) {
            emptyList()
        } else {
            strings.subList(0, lastIndex + 1)
        }
    }

    private fun encodeChunks(bytes: Array<ByteArray>): List<String> {
        return bytes.map { Base64.toBase64String(it) }
    }

    private fun decodeChunks(strings: List<String>): Array<ByteArray> {
        return strings.map { Base64.decode(it) }.toTypedArray()
    }
}
