/*
 * Wraps the standard Java cipher API for AES in CBC mode with PKCS#5 padding, and supplies random
 * bytes from one shared SecureRandom. Both directions go through one helper, which turns any
 * GeneralSecurityException into an ApiException with a code that names the direction.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES in CBC mode with PKCS#5 padding. */
public final class CryptoUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtils() {
    }

    public static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        return run(Cipher.ENCRYPT_MODE, data, key, iv, InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
    }

    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        return run(Cipher.DECRYPT_MODE, data, key, iv, InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED);
    }

    private static byte[] run(int mode, byte[] data, byte[] key, byte[] iv, InternalErrorCode failure) {
        try {
            // A new Cipher on each call, so calls share no cipher state; the key must be 16, 24 or
            // 32 bytes and the IV 16, or init throws and the caller gets the ApiException.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new ApiException(failure, e);
        }
    }
}
