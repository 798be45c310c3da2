package app.secure;

import android.content.Context;

/** Encrypts and decrypts what the library stores, under a key alias. */
public interface CipherOperations {

    EncryptedData encrypt(byte[] input, String keyAlias);

    byte[] decrypt(EncryptedData encryptedData);

    void clearAll();

    /** Makes sure a key exists for the alias; gives the alias it is kept under. */
    String ensureKeyAlias(String keyAlias);

    boolean isKeyWrapped();

    /** The identifier of this installation of the app. */
    static String getIdentifier(Context context) {
        return AppIdentifier.getIdentifier(context);
    }
}
