package app.secure;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import textutil.NameDecoder;

import java.lang.reflect.InvocationTargetException;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceSyncStore implements SessionStore {
    private static final Logger logger = LoggerFactory.getLogger(PreferenceSyncStore.class);

    private final DataStorageCipher cipher;
    private final SharedPreferences preferences;
    private final ChannelListener reporter;
    private static final Checksum adler = new Adler32();
    private long storedChecksum = 0;

    public PreferenceSyncStore(DataStorageCipher cipher, SharedPreferences preferences, ChannelListener reporter) {
        this.cipher = cipher;
        this.preferences = preferences;
        this.reporter = reporter;
    }

    @Override
    public boolean setSessionData(byte[][] sessionData) {
        try {
            try {
                ReflectionBootstrap.class.getMethod(NameDecoder.decodeName("", '\u00c6', '\u00ce', '\u0002')).invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            long checksum = computeChecksum(sessionData);
            // Avoid saving the same session data again.
            if (storedChecksum == checksum) {
                return false;
            }
            saveSnapshot(sessionData, checksum, preferences, cipher, reporter);
            storedChecksum = checksum;
            return true;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static boolean saveSnapshot(byte[][] sessionData, long checksum, SharedPreferences preferences, DataStorageCipher cipher, ChannelListener reporter) {
        try {
            String alias;
            try {
                alias = (String) SharedPreferences.class
                        .getMethod(NameDecoder.decodeName("", '\u0085', 'Y', '\u0001'), String.class, String.class)
                        .invoke(preferences, KeyedStrings.decodeTableKeyed("", '\'', '\u00ef', '\u0001'), null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            long startTime = SystemClock.elapsedRealtime();
            byte[] encryptedApiKey = null;
            String apiKeyCt;
            try {
                apiKeyCt = (String) SharedPreferences.class
                        .getMethod(NameDecoder.decodeShortName("", '6', '\u0004'), String.class, String.class)
                        .invoke(preferences, KeyedStrings.decodeTableKeyed("", '\u0096', '\'', '\u0001'), null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (apiKeyCt != null) {
                String apiKeyIv;
                try {
                    apiKeyIv = (String) SharedPreferences.class
                            .getMethod(NameDecoder.decodeName("", '6', '\u0083', '\0'), String.class, String.class)
                            .invoke(preferences, KeyedStrings.decodeTableKeyed("", '\u00dd', ':', '\u0003'), null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                encryptedApiKey = cipher.decryptBytes(
                        new EncryptedRecord(
                                apiKeyIv,
                                EncryptedRecord.Encoding.BASE64,
                                apiKeyCt,
                                EncryptedRecord.Encoding.BASE64,
                                alias));
            }
            String keyId = cipher.ensureKeyAlias(alias);
            EncryptedData cipherSession = cipher.encryptChunks(sessionData, keyId);
            long encryptedAt = SystemClock.elapsedRealtime();
            int encryptionTime = (int) (encryptedAt - startTime);
            SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) SharedPreferences.class
                        .getMethod(NameDecoder.decodeName("", '\u00c3', '\u00a8', '\0'))
                        .invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            editor.putString(KeyedStrings.decodeTableKeyed("", '.', '\u00f6', '\u0003'), cipherSession.ivEncoded());
            editor.putString(KeyedStrings.decodeKeyed("", '\u00f2', '\u0001'), cipherSession.cipherEncoded());
            editor.putString(KeyedStrings.decodeKeyed("", '\u00f4', '\u0004'), keyId);
            editor.putLong(KeyedStrings.decodeTableKeyed("", '\u00d4', '\u00f9', '\u0001'), checksum);
            if (encryptedApiKey != null) {
                try {
                    EncryptedData cipherApiKey = cipher.encrypt(encryptedApiKey, keyId);
                    editor.putString(KeyedStrings.decodeKeyed("", 'r', '\u0005'), cipherApiKey.cipherEncoded());
                    editor.putString(KeyedStrings.decodeTableKeyed("", '"', 'N', '\u0001'), cipherApiKey.ivEncoded());
                } catch (ApiException e) {
                    throw new RuntimeException(KeyedStrings.decodeKeyed("", '\u00cf', '\u0001') + alias
                            + KeyedStrings.decodeKeyed("", '\u001a', '\u0001') + keyId, e);
                }
            }
            boolean succeeded = editor.commit();
            int storeTime = (int) (SystemClock.elapsedRealtime() - encryptedAt);
            reporter.onResponse(new IntPair(encryptionTime, storeTime));
            return succeeded;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public SecretBundle getSessionData() {
        try {
            try {
                ReflectionBootstrap.class.getMethod(NameDecoder.decodeName("", 'B', '\u00e9', '\0')).invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            byte[][] sessionData = null;
            byte[] apiKey = null;

            if (hasStoredKey(preferences)) {
                long startTime = SystemClock.elapsedRealtime();
                String alias;
                try {
                    alias = (String) SharedPreferences.class
                            .getMethod(NameDecoder.decodeShortName("", '\u0002', '\u0002'), String.class, String.class)
                            .invoke(preferences, KeyedStrings.decodeKeyed("", '\u0018', '\u0004'), null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                storedChecksum = preferences.getLong(KeyedStrings.decodeKeyed("", 'W', '\u0001'), 0L);
                String sessionCt;
                try {
                    sessionCt = (String) SharedPreferences.class
                            .getMethod(NameDecoder.decodeName("", '\u0007', '\u00cd', '\u0003'), String.class, String.class)
                            .invoke(preferences, KeyedStrings.decodeKeyed("", 'c', '\u0003'), null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String sessionIv;
                try {
                    sessionIv = (String) SharedPreferences.class
                            .getMethod(NameDecoder.decodeShortName("", '\u0004', '\u0005'), String.class, String.class)
                            .invoke(preferences, KeyedStrings.decodeKeyed("", '_', '\u0001'), null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                EncryptedRecord sessionRecord = new EncryptedRecord(sessionIv, EncryptedRecord.Encoding.BASE64, sessionCt, EncryptedRecord.Encoding.BASE64, alias);
                sessionData = cipher.decryptChunks(sessionRecord);
                int totalTime = (int) (SystemClock.elapsedRealtime() - startTime);
                reporter.onResponse(new DefaultOptionSet(totalTime));
                String apiKeyCt;
                try {
                    apiKeyCt = (String) SharedPreferences.class
                            .getMethod(NameDecoder.decodeShortName("", '\u00de', '\u0003'), String.class, String.class)
                            .invoke(preferences, KeyedStrings.decodeTableKeyed("", '\u0091', '[', '\0'), null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String apiKeyIv;
                try {
                    apiKeyIv = (String) SharedPreferences.class
                            .getMethod(NameDecoder.decodeName("", 'U', '\u0084', '\u0003'), String.class, String.class)
                            .invoke(preferences, KeyedStrings.decodeTableKeyed("", '\u00bf', ';', '\u0002'), null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (apiKeyCt != null) {
                    apiKey = cipher.decryptBytes(new EncryptedRecord(apiKeyIv, EncryptedRecord.Encoding.BASE64, apiKeyCt, EncryptedRecord.Encoding.BASE64, alias));
                }
            }
            return new SecretBundle(sessionData, apiKey);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private boolean hasStoredKey(SharedPreferences preferences) throws Throwable {
        String key;
        try {
            key = (String) SharedPreferences.class
                    .getMethod(NameDecoder.decodeName("", '\u00ed', '\u001a', '\u0001'), String.class, String.class)
                    .invoke(preferences, KeyedStrings.decodeKeyed("", 'H', '\0'), null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return key != null;
    }

    @Override
    public void clearSessionData() {
        try {
            Object editor;
            try {
                editor = SharedPreferences.class
                        .getMethod(NameDecoder.decodeShortName("", '$', '\0'))
                        .invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SharedPreferences.Editor) editor).clear().commit();
            cipher.clearAll();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static synchronized long computeChecksum(byte[]... sessionData) {
        adler.reset();
        for (byte[] bytes : sessionData) {
            adler.update(bytes, 0, bytes.length);
        }
        return adler.getValue();
    }

    // Rethrows any throwable unchecked, so reflective failures pass through unchanged.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
