/*
 * Keeps byte arrays encrypted with symmetric keys held in a platform KeyStore, one key per alias
 * derived from a Mode. encrypt and decrypt each fetch or create the alias's key, build a fresh
 * cipher and stream the bytes through it in chunks of blockSize. The IV and the alias travel
 * inside EncryptedData so that decrypt can rebuild the same cipher state. The KeyStore lives in
 * the companion object, so every instance shares it, and clearAll and ensureKeyAlias delete keys
 * from that shared store.
 */
package app.secure

import android.annotation.TargetApi
import android.content.SharedPreferences
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import app.secure.KeyAliases.Mode
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import textutil.NameDecoder
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@TargetApi(Build.VERSION_CODES.M)
open class KeyStoreCipherStorage(private val preferences: SharedPreferences) : DataStorageCipher() {

    private val logger: Logger = LoggerFactory.getLogger(KeyStoreCipherStorage::class.java)!!

    // copy buffer size used by the first candidate whose check passes
    data class Candidate(val supportCheck: () -> Boolean, val candidateSize: Int)

    // smaller buffer on pre-N devices of a matching manufacturer or brand
    private val availableCandidates = listOf(
        Candidate({
            /**
             * The check passes only below API level N, and only when the manufacturer or the brand
             * equals the decoded text, ignoring case.
             */
            Build.VERSION.SDK_INT < Build.VERSION_CODES.N && listOf(
                    Build.MANUFACTURER, Build.BRAND).any { it.equals(StringDecoder.decodeKeyed("", '\u00e5', '\u0002'), true) }
        }, 2048)
    )
    /**
     * With no matching candidate, the buffer is 1 shl 14 = 16384 bytes; a matching device gets
     * 2048.
     */
    private val blockSize = availableCandidates.find { it.supportCheck() }?.candidateSize ?: (1 shl 14)

    override fun encrypt(input: ByteArray, keyAlias: String): EncryptedData {
        try {
            // The alias saved in EncryptedData is this Mode name, not the caller's keyAlias, so
            // decrypt looks up the key by the normalized name.
            val mode = Mode.prefOr(keyAlias, Mode.Default).name
            val key = getOrCreateKey(mode)
            return encryptWithKey(input, key, mode)
        } catch (exception: Exception) {

            throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, exception)
        }
    }

    /**
     * Any failure, including an ApiException from decryptWithKey, is wrapped in a new
     * ApiException.
     */
    override fun decrypt(encryptedData: EncryptedData): ByteArray {
        try {
            val key = getOrCreateKey(encryptedData.alias)
            return decryptWithKey(encryptedData.data, key, encryptedData.iv)
        } catch (exception: Exception) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, exception)
        }
    }

    override fun clearAll() {
        try {
            Mode.values().forEach { deleteAlias(it.name) }
            // A no-argument SharedPreferences method found by name is called on preferences, and
            // its result is cast to an Editor; one entry is removed and committed synchronously.
            SharedPreferences::class.java.getMethod(NameDecoder.decodeName("", '{', '\u0000'))
                .let { method ->
                    try {
                        method.invoke(preferences)
                    } catch (e: InvocationTargetException) {
                        // Rethrowing the cause means the outer ApiException wraps the real
                        // failure, not the reflection wrapper.
                        throw e.cause!!
                    }
                }
                .let { it as SharedPreferences.Editor }
                .remove(StringDecoder.decodeTableKeyed("", '\u0012', '\u00f1', '\u0003')).commit()
        } catch (exception: Exception) {

            throw ApiException(InternalErrorCode.INTERNAL_ERROR, exception)
        }
    }

    override fun ensureKeyAlias(keyAlias: String?): String {
        try {
            val normalizedAlias = Mode.prefOr(keyAlias, Mode.Default).normalized().name
            // Deleting first means each call replaces the key, so data encrypted earlier under
            // this alias can no longer be decrypted.
            deleteAlias(normalizedAlias)
            getOrCreateKey(normalizedAlias)
            return normalizedAlias
        } catch (exception: Exception) {

            throw ApiException(InternalErrorCode.INTERNAL_ERROR, exception)
        }
    }

    override fun isKeyWrapped(): Boolean = false

    open fun getOrCreateKey(alias: String): Key {
        val key = keyStore.getKey(alias, null)
        // getKey returns null for an absent alias, and either a null key or a missing alias leads
        // to a new key.
        return if (key == null || !keyStore.containsAlias(alias)) generateKey(alias) else key
    }

    @TargetApi(Build.VERSION_CODES.M)
    open fun generateKey(alias: String): Key {
        val keyGenerator = KeyGenerator.getInstance(
                /* algorithm = */ StringDecoder.decodeKeyed("", '\n', '\u0001'),
                /* provider  = */ StringDecoder.decodeTableKeyed("", '\u00e7', '\u00fe', '\u0000'))
        keyGenerator.init(
                KeyGenParameterSpec.Builder(alias, (KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT))
                        .apply {
                            setBlockModes(StringDecoder.decodeKeyed("", '\u00bf', '\u0002'))
                            setEncryptionPaddings(StringDecoder.decodeTableKeyed("", 'a', 'C', '\u0000'))
                            // The key needs no user authentication, and the caller may supply its
                            // own IV, because randomized encryption is not required.
                            setUserAuthenticationRequired(false)
                            setRandomizedEncryptionRequired(false)
                            setKeySize(keySize)
                        }
                        .build())
        return keyGenerator.generateKey()
    }

    open fun hasAlias(alias: String): Boolean
            = try {
        keyStore.containsAlias(alias)
    } catch (e: KeyStoreException) {
        false
    }

    open fun deleteAlias(alias: String) {
        // hasAlias turns a KeyStoreException into false, so a store error ends the call without
        // deleting anything; an error during deletion is also ignored.
        if (!hasAlias(alias)) return
        try {
            keyStore.deleteEntry(alias)
        } catch (e: KeyStoreException) {
        }
    }

    /**
     * It is open so that a subclass can supply the cipher, and each call builds a new instance.
     */
    open fun cipher(): Cipher = Cipher.getInstance(StringDecoder.decodeKeyed("", '\u009d', '\u0003'))

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun encryptWithKey(input: ByteArray, key: Key, alias: String): EncryptedData
            = try {
        val cipher = cipher().apply { init(Cipher.ENCRYPT_MODE, key) }
        // cipher.iv is read after init, so it holds the IV the cipher chose, which decrypt later
        // passes back.
        runCipher(cipher, input).let { EncryptedData(it, cipher.iv, alias) }
    } catch (exception: InvalidKeyException) {

        // The message joins the alias, the key's algorithm, its format and its encoded length, or
        // fallback text when encoded is null. This catch must come before
        // GeneralSecurityException, since InvalidKeyException is a subclass of it.
        throw RuntimeException(StringDecoder.decodeKeyed("", '\u0001', '\u0004') + alias +
                StringDecoder.decodeKeyed("", '\u00c4', '\u0001') + key.algorithm +
                StringDecoder.decodeKeyed("", '?', '\u0003') + key.format +
                StringDecoder.decodeTableKeyed("", 'f', 'o', '\u0001') +
                (key.encoded?.size?.toString() ?: StringDecoder.decodeKeyed("", '\u00ce', '\u0004')),
                exception)
    } catch (exception: GeneralSecurityException) {

        throw RuntimeException(exception)
    } catch (exception: IOException) {

        throw RuntimeException(exception)
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun decryptWithKey(input: ByteArray, key: Key, iv: ByteArray): ByteArray
            = try {
        val cipher = cipher().apply { init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv)) }
        runCipher(cipher, input)
    } catch (exception: GeneralSecurityException) {
        throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, exception)
    } catch (exception: IOException) {
        throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, exception)
    }

    private fun runCipher(cipher: Cipher, input: ByteArray): ByteArray =
            ByteArrayInputStream(input).use { inputStream ->
                ByteArrayOutputStream().use { outputStream ->
                    CipherOutputStream(outputStream, cipher).use { cipherStream ->
                        inputStream.copyTo(cipherStream, blockSize)
                    }
                    // This is read only after cipherStream is closed, because closing it finishes
                    // the cipher and flushes the last block into outputStream.
                    outputStream.toByteArray()
                }
            }

    companion object {

        private val keySize: Int = 128

        // loaded on first use
        private val keyStore: KeyStore by lazy { loadKeyStore() }

        private fun loadKeyStore(): KeyStore
                = try {
            KeyStore.getInstance(StringDecoder.decodeKeyed("", '\u00f7', '\u0001')).apply { load(null) }
        } catch (exception: Exception) {
            // Load failures report DATA_STORAGE_DECRYPTION_FAILED even when the first access comes
            // from encrypting or clearing.
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, exception)
        }
    }

}
