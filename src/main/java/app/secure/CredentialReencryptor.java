package app.secure;

import android.content.SharedPreferences;

import textutil.NameDecoder;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialReencryptor {
    private static final Logger LOG;
    public static int checkBase = 8;
    public static int checkZero = 0;
    public static int checkOne = 1;
    public static int checkTwo = 2;

    static {
        Logger logger = LoggerFactory.getLogger(CredentialReencryptor.class);
        // Integrity check; only alters the counters above
        if ((checkBase + getIncrement()) * checkBase % checkTwo != checkZero) {
            checkBase = getResetValue();
            checkZero = getResetValue();
        }
        LOG = logger;
    }

    private CredentialReencryptor() {
    }

    public static boolean saveCredentials(DataStorageCipher dataStorageCipher,
                                          DataStorageCipher mainKeyCipher, SharedPreferences sharedPreferences) {
        try {
            dataStorageCipher.getClass().getSimpleName();

            mainKeyCipher.getClass().getSimpleName();

            String currentDataStorageAlias = (String) SharedPreferences.class
                    .getMethod(NameDecoder.decodeName("", '\u0014', '\u0004'), String.class, String.class).invoke(sharedPreferences, KeyedDecoder.decodeKeyed("", '\u0089', '\u0005'), null); //$NON-NLS-1$ //$NON-NLS-2$

            String currentIv = (String) SharedPreferences.class
                    .getMethod(NameDecoder.decodeName("", 'b', '\0'), String.class, String.class).invoke(sharedPreferences, KeyedDecoder.decodeKeyed("", '\u00ac', '\0'), null); //$NON-NLS-1$ //$NON-NLS-2$

            String currentCipherText = (String) SharedPreferences.class
                    .getMethod(NameDecoder.decodeName("", '\u00c3', '\0'), String.class, String.class).invoke(sharedPreferences, KeyedDecoder.decodeTableKeyed("", '"', '\u00bb', '\u0003'), null); //$NON-NLS-1$ //$NON-NLS-2$

            // Unwrap with the old cipher and wrap again with the new one

            EncryptedRecord oldPayload = new EncryptedRecord(currentIv, EncryptedRecord.Encoding.BASE64, currentCipherText,
                    EncryptedRecord.Encoding.BASE64, currentDataStorageAlias);
            EncryptedData newPayload = mainKeyCipher.encryptChunks(dataStorageCipher.decryptChunks(oldPayload), currentDataStorageAlias);

            SharedPreferences.Editor edit = (SharedPreferences.Editor) SharedPreferences.class
                    .getMethod(NameDecoder.decodeName("", '\u00b6', '\u0005'), new Class[0]).invoke(sharedPreferences, new Object[0]);

            // Integrity check; only alters the counters above
            if ((checkBase + checkOne) * checkBase % checkTwo != checkZero) {
                checkBase = getResetValue();
                checkZero = getResetValue();
            }

            edit.putString(KeyedDecoder.decodeTableKeyed("", 'A', '\u0080', '\0'), newPayload.ivEncoded());

            edit.putString(KeyedDecoder.decodeKeyed("", '-', '\u0003'), newPayload.cipherEncoded());

            edit.putString(KeyedDecoder.decodeKeyed("", 'i', '\u0001'), newPayload.getAlias());

            // Wrap backup
            String backupIv = (String) SharedPreferences.class
                    .getMethod(NameDecoder.decodeName("", '\t', '\u0003'), String.class, String.class).invoke(sharedPreferences, KeyedDecoder.decodeKeyed("", '\u0089', '\u0002'), null); //$NON-NLS-1$ //$NON-NLS-2$

            if (backupIv != null) {
                EncryptedRecord oldBackupPayload = new EncryptedRecord(backupIv, EncryptedRecord.Encoding.BASE64,
                        (String) SharedPreferences.class
                                .getMethod(NameDecoder.decodeName("", '\u009c', '\u0001'), String.class, String.class).invoke(sharedPreferences, KeyedDecoder.decodeKeyed("", '\u00a8', '\u0003'), null), //$NON-NLS-1$ //$NON-NLS-2$
                        EncryptedRecord.Encoding.BASE64, currentDataStorageAlias);
                byte[] backupData = dataStorageCipher.decryptBytes(oldBackupPayload);
                EncryptedData newBackupPayload = mainKeyCipher.encrypt(backupData, currentDataStorageAlias);

                edit.putString(KeyedDecoder.decodeTableKeyed("", 'f', '\u00ec', '\u0001'), newBackupPayload.cipherEncoded());
                edit.putString(KeyedDecoder.decodeKeyed("", 'o', '\0'), newBackupPayload.ivEncoded());
            }

            boolean success = edit.commit();
            dataStorageCipher.clearAll();

            return success;
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static int getResetValue() {
        return 57;
    }

    public static int getIncrement() {
        return 1;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
