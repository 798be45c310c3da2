package app.secure;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptedSession extends DataStorageCipher implements CipherOperations {
    private static final Logger logger = LoggerFactory.getLogger(EncryptedSession.class);
    private final AesCbcCipher keySource;

    public EncryptedSession(AesCbcCipher keySource) {
        this.keySource = keySource;
    }

    @Override
    public byte[] decrypt(EncryptedData request) throws ApiException {
        byte[] key = keySource.getKey();
        byte[] result = CryptoUtils.decrypt(request.getData(), key, request.getIv());
        Arrays.fill(key, (byte) 0);
        return result;
    }

    @Override
    public EncryptedData encrypt(byte[] payload, String keyId) throws ApiException {
        byte[] key = keySource.getKey();
        if (Arrays.equals(AesCbcCipher.weakKey, key)) {
            throw new SecurityException(MessageDecoder.decode("",
                    '\u00ef', '\u0001'));
        }
        byte[] iv = CryptoUtils.randomBytes(16);
        byte[] encrypted = CryptoUtils.encrypt(payload, key, iv);
        Arrays.fill(key, (byte) 0);
        return new EncryptedData(encrypted, iv, null);
    }

    @Override
    public boolean isKeyWrapped() {
        return false;
    }

    @Override
    public void clearAll() {
    }

    @Override
    public String ensureKeyAlias(String selector) {
        return null;
    }
}
