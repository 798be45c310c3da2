/*
 * Exercises DataStorageCipher's chunk and byte helpers with an anonymous cipher whose encrypt and
 * decrypt run AES-CBC through CryptoUtils under a random 16-byte key. One test stores a page,
 * rebuilds it through an EncryptedRecord from the encoded IV and ciphertext, and reads the same
 * pages back. The other alters the IV and expects the decryption error code.
 */
package app.secure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.Arrays;

import org.junit.Test;

/**
 * Stored data: DataStorageCipher's chunk encoding around AES-CBC (CryptoUtils). The library's own key sources stop
 * at hidden names (AesCbcCipher's weak key, the keystore transformation), so the key here is the test's.
 */
public class StorageCipherTest {

    /**
     * JUnit builds a fresh instance for each test, so each test gets its own random key.
     */
    private final byte[] key = CryptoUtils.randomBytes(16);

    private final DataStorageCipher cipher = new DataStorageCipher() {
        @Override
        public EncryptedData encrypt(byte[] input, String keyAlias) {
            // A new random IV on each call keeps two encryptions of the same input apart, and the
            // alias is stored unchanged beside it.
            byte[] iv = CryptoUtils.randomBytes(16);
            return new EncryptedData(CryptoUtils.encrypt(input, key, iv), iv, keyAlias);
        }

        @Override
        public byte[] decrypt(EncryptedData data) {
            return CryptoUtils.decrypt(data.getData(), key, data.getIv());
        }

        @Override
        public void clearAll() {
        }

        // Aliases pass through unchanged and are never wrapped, so the helpers see each alias
        // exactly as it was given.
        @Override
        public String ensureKeyAlias(String keyAlias) {
            return keyAlias;
        }

        @Override
        public boolean isKeyWrapped() {
            return false;
        }
    };

    @Test
    public void appletDataIsStoredEncryptedAndReadBackEqual() {
        byte[][] pages = {"file system page".getBytes()};
        EncryptedData stored = cipher.encryptChunks(pages, "alias");
        // The stored bytes must differ from the page, which shows the chunk was encrypted rather
        // than copied.
        assertFalse(Arrays.equals(pages[0], stored.getData()));

        // The IV is read back as Base64 and the ciphertext as hex, each declared with the encoding
        // it was written in, so decoding must yield the original IV and bytes.
        EncryptedRecord reread = new EncryptedRecord(stored.ivEncoded(), EncryptedRecord.Encoding.BASE64,
                stored.cipherEncoded(EncryptedRecord.Encoding.HEX), EncryptedRecord.Encoding.HEX, "alias");
        assertArrayEquals(pages, cipher.decryptChunks(reread));
    }

    @Test
    public void tamperedValueFailsWithTheDecryptionError() {
        EncryptedData stored = cipher.encrypt("api key".getBytes(), "alias");
        // One block: flipping a bit of the IV's last byte breaks the padding every time
        byte[] tamperedIv = stored.getIv().clone();
        // "api key" is 7 bytes, so the ciphertext is a single block; in CBC the IV is XORed into
        // that block's plaintext, so flipping bit 0 of byte 15 flips the block's last byte.
        tamperedIv[15] ^= 1;
        ApiException e = assertThrows(ApiException.class,
                () -> cipher.decryptBytes(new EncryptedData(stored.getData(), tamperedIv, "alias")));
        // decryptBytes must report the failure as an ApiException carrying
        // DATA_STORAGE_DECRYPTION_FAILED rather than any other error code.
        assertEquals(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e.getErrorCode());
    }
}
