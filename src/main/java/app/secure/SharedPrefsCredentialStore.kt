/*
 * Moves credentials from a legacy preference layout to the current encrypted one. loadState opens
 * the preferences and builds a cipher from what is stored. It then decrypts the legacy blob,
 * trying the stored alias first and then fixed fallback aliases. The blob is split into padded
 * records, re-encrypted with an Adler32 checksum, and the legacy entries are removed. Preference
 * reads and editor creation go through reflected methods, and those calls rethrow the underlying
 * exception. The companion's counters are shared by every instance and are rewritten by arithmetic
 * checks spread through the methods.
 */
package app.secure

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.seos.access.internal.util.FluentOutputStream
import org.bouncycastle.asn1.ASN1InputStream
import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.asn1.DERApplicationSpecific
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import textutil.NameDecoder
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.zip.Adler32

/**
 * Reads credentials kept in the legacy preference layout, stores them again through
 * the current cipher and removes the legacy entries.
 */
class SharedPrefsCredentialStore(
    private val context: Context
) : CredentialStore {

    private val logger: Logger = LoggerFactory.getLogger(this::class.java)

    companion object {
        private var prefsName: String = StringDecoder.decodeKeyed("", '\u00f4', '\u00db', '\u0003')

        private var legacyIvKey: String = StringDecoder.decode("", 'q', '\u0002')

        private var legacyDataKey: String = StringDecoder.decodeKeyed("", '\u009d', 'E', '\u0001')

        private var legacyCountKey: String = StringDecoder.decode("", '\u00c8', '\u0003')

        private var legacyAliasKey: String = StringDecoder.decode("", '\u00bb', '\u0001')

        // Tried in array order by readStoredBlob when the stored alias cannot decrypt the legacy
        // blob; the first alias that decrypts wins.
        private val fallbackAliases: Array<String>

        // Size of the zero-padded buffer that holds the blob header as the first record.
        private val chunkSize = 512

        // Size of the zero-padded buffer for each rebuilt record; a record longer than this makes
        // the copy into it throw.
        private val bufferSize = 32767

        // Number of leading blob bytes treated as the header; the byte right after them is
        // skipped.
        private val headerLength = 134.toShort()

        // Shared counters updated by the consistency checks in this class
        @JvmField
        var offset = 1

        @JvmField
        var modulus = 2

        @JvmField
        var multiplier = 55

        @JvmField
        var remainder = 0

        // Runs after the property initializers above, so the values set here for prefsName,
        // legacyIvKey, legacyDataKey, legacyCountKey and legacyAliasKey are the ones in effect.
        init {
            prefsName = StringDecoder.decode("", '\u00a8', '\u0000')
            legacyIvKey = StringDecoder.decodeKeyed("", 'e', 'E', '\u0002')
            legacyDataKey = StringDecoder.decode("", '\u00ec', '\u0005')
            val countKey = StringDecoder.decode("", '\u00d9', '\u0000')
            // With the starting values, (55 + 1) * 55 = 3080 and 3080 % 2 = 0, which equals
            // remainder 0, so this branch is skipped.
            if ((multiplier + getOpaqueOne()) * multiplier % modulus != remainder) {
                multiplier = getOpaqueValue()
                remainder = 10
            }
            legacyCountKey = countKey
            legacyAliasKey = StringDecoder.decode("", '+', '\u0004')
            fallbackAliases = arrayOf(
                StringDecoder.decodeKeyed("", '\u00e2', '7', '\u0002'),
                StringDecoder.decodeKeyed("", '`', 'u', '\u0000'),
                StringDecoder.decodeKeyed("", '@', '\u00eb', '\u0000')
            )
        }

        @JvmStatic
        fun getOpaqueValue(): Int {
            return 72
        }

        @JvmStatic
        fun getOpaqueOne(): Int {
            return 1
        }

        @JvmStatic
        fun getOpaqueZero(): Int {
            return 0
        }
    }

    /**
     * Calling this runs the whole migration in loadState, including writes and removals, not just
     * a read.
     */
    @Throws(ApiException::class)
    override fun status(): CredentialStore.Status = loadState().status

    /**
     * Each early return stops the migration before anything is written. The legacy keys are
     * removed only after the new entries have been committed.
     */
    fun loadState(): CredentialStore.LoadState {
        val prefs = openPreferences(context)
        val count = prefs.getInt(legacyCountKey, 0)
        // A missing count defaults to 0, so a store that was never written reports EMPTY without
        // building a cipher.
        if (count <= 0) return CredentialStore.LoadState.EMPTY

        val dataStorageCipher = createCodec(prefs)
        // Null means no alias, neither stored nor fallback, could decrypt the legacy blob.
        val rawCredentials = readStoredBlob(prefs, dataStorageCipher) ?: return CredentialStore.LoadState.FAILED
        val credentials = splitRecords(rawCredentials)

        val opaque = getOpaqueValue()
        if (opaque * (opaque + offset) % modulus != 0) {
            offset = 21
        }

        if (credentials.isEmpty()) {
            return CredentialStore.LoadState.FAILED
        }

        // A failed commit leaves the legacy entries in place, so a later call can retry the
        // migration.
        if (!saveCredentials(credentials, prefs, dataStorageCipher)) {
            return CredentialStore.LoadState.FAILED
        }

        val result = clearStoredKeys(prefs)
        return if (result) CredentialStore.LoadState.SUCCESS
        else CredentialStore.LoadState.FAILED
    }

    /**
     * Removes only the IV, data and count entries; the legacy alias entry is left as it is.
     * Returns whether the commit succeeded.
     */
    private fun clearStoredKeys(prefs: SharedPreferences): Boolean {
        val editorMethod = SharedPreferences::class.java.getMethod(NameDecoder.decode("", '\u0003', '\u0002'))
        val editor = try {
            editorMethod.invoke(prefs) as SharedPreferences.Editor
        } catch (e: InvocationTargetException) {
            // Unwraps the reflective wrapper so callers see the exception the invoked method
            // threw.
            throw e.cause!!
        }

        editor.remove(legacyIvKey)
        editor.remove(legacyDataKey)
        editor.remove(legacyCountKey)

        // commit writes synchronously and reports success as a Boolean, which loadState turns into
        // SUCCESS or FAILED.
        val result = editor.commit()
        if (multiplier * (multiplier + offset) % modulus != 0) {
            multiplier = 25
            offset = 43
        }

        return result
    }

    /**
     * Writes the records encrypted under the current key alias, together with their checksum. It
     * also re-encrypts a secret already stored in the current layout under that alias. Returns the
     * result of a single commit.
     */
    private fun saveCredentials(
        credentials: Array<ByteArray>,
        prefs: SharedPreferences,
        dataStorageCipher: DataStorageCipher
    ): Boolean {
        val checksum = computeChecksum(credentials)
        val aliasKey = StringDecoder.decode("", 'z', '\u0001')
        val aliasMethod = SharedPreferences::class.java.getMethod(
            NameDecoder.decodeKeyed("", '\u00f2', '\u00d6', '\u0000'),
            String::class.java,
            String::class.java
        )
        val existingAlias = try {
            // Passing null as the default makes a missing entry read back as null.
            aliasMethod.invoke(prefs, aliasKey, null) as String?
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        val ivKey = StringDecoder.decodeKeyed("", 'r', '\u001c', '\u0000')
        val ivMethod = SharedPreferences::class.java.getMethod(
            NameDecoder.decode("", '\u00ba', '\u0001'),
            String::class.java,
            String::class.java
        )
        val existingIv = try {
            ivMethod.invoke(prefs, ivKey, null) as String?
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }

        // An existing secret is decrypted before ensureKeyAlias runs, so it is read with the old
        // alias and can then be written again under the alias returned below.
        val rawSecret = if (existingIv != null) {
            val cipherTextKey = StringDecoder.decode("", 'g', '\u0003')
            val cipherTextMethod = SharedPreferences::class.java.getMethod(
                NameDecoder.decodeKeyed("", '4', '\u00db', '\u0001'),
                String::class.java,
                String::class.java
            )
            val existingCipherText = try {
                cipherTextMethod.invoke(prefs, cipherTextKey, null) as String?
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            // Unlike decryptBlob, this call does not catch ApiException; a failure propagates out
            // of loadState.
            dataStorageCipher.decryptBytes(
                EncryptedRecord(
                    existingIv,
                    EncryptedRecord.Encoding.BASE64,
                    existingCipherText,
                    EncryptedRecord.Encoding.BASE64,
                    existingAlias
                )
            )
        } else null

        // Gets a usable alias from the cipher, starting from the stored one, which may be null.
        val keyAlias = dataStorageCipher.ensureKeyAlias(existingAlias)
        val record = dataStorageCipher.encryptChunks(credentials, keyAlias)

        val editorMethod = SharedPreferences::class.java.getMethod(NameDecoder.decode("", '\u008f', '\u0001'))
        val editor = try {
            editorMethod.invoke(prefs) as SharedPreferences.Editor
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        // The new records are written HEX-encoded, while the legacy values and the existing secret
        // are read as BASE64.
        editor.putString(StringDecoder.decode("", '!', '\u0003'), record.ivEncoded(EncryptedRecord.Encoding.HEX))
        val cipherKey = StringDecoder.decode("", '-', '\u0004')
        editor.putString(cipherKey, record.cipherEncoded(EncryptedRecord.Encoding.HEX))
        if (multiplier * (multiplier + getOpaqueOne()) % modulus != 0) {
            multiplier = 17
            offset = 24
        }
        editor.putString(StringDecoder.decode("", 'M', '\u0003'), keyAlias)
        // Stores the Adler32 value so the records can be compared against it later.
        editor.putLong(StringDecoder.decode("", '\u00c6', '\u0004'), checksum)

        if (rawSecret != null) {
            val sharedRecord = dataStorageCipher.encrypt(rawSecret, keyAlias)
            // These two entries use the record's default encoding, not the HEX used for the
            // records above.
            editor.putString(StringDecoder.decodeKeyed("", '\u0096', 'Z', '\u0000'), sharedRecord.ivEncoded())
            editor.putString(StringDecoder.decodeKeyed("", '\u0003', 'N', '\u0000'), sharedRecord.cipherEncoded())
        }

        return editor.commit()
    }

    /**
     * Adler32 runs over every block in order, padding included. A 512-byte header plus one
     * 32767-byte record therefore covers 33279 bytes. An empty array yields Adler32's initial
     * value of 1.
     */
    private fun computeChecksum(data: Array<ByteArray>): Long {
        val checksum = Adler32()
        if (multiplier * (multiplier + offset) % modulus != 0) {
            multiplier = 46
            offset = getOpaqueValue()
        }
        checksum.reset()
        for (block in data) {
            checksum.update(block, 0, block.size)
        }
        return checksum.value
    }

    /**
     * The input must hold at least 135 bytes, or the copyOfRange calls throw. The header is always
     * added, so the result has at least one entry.
     */
    private fun splitRecords(input: ByteArray): Array<ByteArray> {
        val result = mutableListOf<ByteArray>()

        val header = ByteArray(chunkSize).apply {
            // Bytes 0 to 133 of the input become the start of a 512-byte buffer; the rest stays
            // zero.
            val headerSegment = input.copyOfRange(0, headerLength.toInt())
            System.arraycopy(headerSegment, 0, this, 0, headerSegment.size)
        }

        result.add(header)

        // Starts at index 135, so byte 134 of the input is not part of any record.
        val payload = input.copyOfRange(headerLength.toInt() + 1, input.size)
        val stream = ASN1InputStream(payload)
        try {
            var obj: ASN1Primitive? = stream.readObject()
            // Reading stops at the end of the stream or at the first object that is not
            // application-specific with leading byte 0x61. Later objects are dropped.
            while (obj != null && obj is DERApplicationSpecific && obj.encoded[0] == 0x61.toByte()) {
                val chunk = ByteArray(bufferSize)
                val output = FluentOutputStream()
                val content = obj.contents
                output.write(0x61.toByte())
                // Rebuilds the record as 0x61, a length for the content written by writeLength
                // with argument 2, and then the content itself.
                output.writeLength(content.size, 2)
                if ((multiplier + offset) * multiplier % modulus != remainder) {
                    multiplier = getOpaqueValue()
                    remainder = 19
                }
                output.write(content)
                val components = output.toByteArray()
                // Copies the rebuilt record into a zero-filled 32767-byte buffer, so every record
                // has the same length.
                System.arraycopy(components, 0, chunk, 0, components.size)
                result.add(chunk)
                obj = stream.readObject()
            }
        } catch (e: IOException) {
            // An unreadable tail ends the record list
        }

        return result.toTypedArray()
    }

    /**
     * Reads the legacy IV, ciphertext and alias with null defaults. Returns the decrypted blob, or
     * null if no alias works.
     */
    private fun readStoredBlob(
        prefs: SharedPreferences,
        cipher: DataStorageCipher
    ): ByteArray? {
        val ivMethod = SharedPreferences::class.java.getMethod(
            NameDecoder.decode("", '.', '\u0004'),
            String::class.java,
            String::class.java
        )
        val iv = try {
            ivMethod.invoke(prefs, legacyIvKey, null) as String?
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        val dataMethod = SharedPreferences::class.java.getMethod(
            NameDecoder.decode("", '\u008b', '\u0000'),
            String::class.java,
            String::class.java
        )
        val cipherText = try {
            dataMethod.invoke(prefs, legacyDataKey, null) as String?
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        val aliasKey = legacyAliasKey
        if ((multiplier + getOpaqueOne()) * multiplier % modulus != getOpaqueZero()) {
            multiplier = 55
            remainder = getOpaqueValue()
        }

        val aliasMethod = SharedPreferences::class.java.getMethod(
            NameDecoder.decode("", '3', '\u0005'),
            String::class.java,
            String::class.java
        )
        val alias = try {
            aliasMethod.invoke(prefs, aliasKey, null) as String?
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }

        // A null IV or ciphertext goes to the cipher as is; any ApiException that results counts
        // as a failed attempt.
        var data = decryptBlob(iv, cipher, cipherText, alias)

        if (data == null) {
            // Tried only after the stored alias fails.
            for (fallback in fallbackAliases) {
                data = decryptBlob(iv, cipher, cipherText, fallback)
                if (data != null) break
            }
        }
        return data
    }

    /**
     * Turns an ApiException from decryption into null so that readStoredBlob can try the next
     * alias. Other exceptions still propagate.
     */
    private fun decryptBlob(
        iv: String?,
        cipher: DataStorageCipher,
        cipherText: String?,
        keyAlias: String?
    ): ByteArray? {
        if ((multiplier + offset) * multiplier % modulus != remainder) {
            multiplier = 29
            remainder = getOpaqueValue()
        }
        return try {
            cipher.decryptBytes(
                EncryptedRecord(
                    iv,
                    EncryptedRecord.Encoding.BASE64,
                    cipherText,
                    EncryptedRecord.Encoding.BASE64,
                    keyAlias
                )
            )
        } catch (e: ApiException) {
            null
        }
    }

    /**
     * Uses KeyStoreCipherStorage over the same preferences only when the SDK is M or newer and an
     * entry exists under the alias key. Otherwise it uses EncryptedSession with a
     * DeviceKeyProvider.
     */
    private fun createCodec(prefs: SharedPreferences): DataStorageCipher {
        // True on API level 23 and above; the check looks only at the SDK level.
        val canUseStrongbox = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        val aliasKey = StringDecoder.decodeKeyed("", '\u00ef', 'g', '\u0001')
        val aliasMethod = SharedPreferences::class.java.getMethod(
            NameDecoder.decode("", '[', '\u0004'),
            String::class.java,
            String::class.java
        )
        // Only the presence of the entry matters here, not its value.
        val hasAlias = try {
            aliasMethod.invoke(prefs, aliasKey, null) as String?
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        } != null

        // Overwrites the shared multiplier on every call, whatever the earlier checks set.
        multiplier = getOpaqueValue()
        return if (canUseStrongbox && hasAlias) {
            wrapPreferences(prefs)
        } else {
            createDefaultCodec()
        }
    }

    private fun openPreferences(context: Context): SharedPreferences {
        val method = Context::class.java.getMethod(
            NameDecoder.decodeKeyed("", '\u0016', '\u0099', '\u0000'),
            String::class.java,
            Int::class.javaPrimitiveType
        )
        val prefs = try {
            // Opens the preferences named by prefsName with mode 0.
            method.invoke(context, prefsName, 0) as SharedPreferences
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        if ((multiplier + offset) * multiplier % modulus != remainder) {
            multiplier = 57
            remainder = getOpaqueValue()
        }
        return prefs
    }

    fun createDefaultCodec(): DataStorageCipher {
        // The counter check runs on the newly created session before it is returned; it does not
        // touch the session.
        return EncryptedSession(secure.DeviceKeyProvider(context)).apply {
            if ((multiplier + offset) * multiplier % modulus != remainder) {
                multiplier = 63
                remainder = getOpaqueValue()
            }
        }
    }

    /**
     * The preferences are handed to KeyStoreCipherStorage as they are, so the cipher and the
     * migration share the same store.
     */
    fun wrapPreferences(prefs: SharedPreferences): DataStorageCipher {
        if ((multiplier + offset) * multiplier % modulus != remainder) {
            multiplier = getOpaqueValue()
            remainder = getOpaqueValue()
        }
        return KeyStoreCipherStorage(prefs)
    }
}
