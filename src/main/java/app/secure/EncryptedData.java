/*
 * Holds cipher bytes with their IV and key alias as the very arrays given, since the constructor
 * and getters neither copy nor check them. Either array can be turned into text with an
 * EncryptedRecord.Encoding, Base64 when none is named.
 */
package app.secure;

/** Encrypted bytes with the IV they were encrypted with and the alias of their key. */
public class EncryptedData {

    private final byte[] data;
    private final byte[] iv;
    private final String alias;

    public EncryptedData(byte[] data, byte[] iv, String alias) {
        this.data = data;
        this.iv = iv;
        this.alias = alias;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getIv() {
        return iv;
    }

    public String getAlias() {
        return alias;
    }

    public String ivEncoded() {
        return ivEncoded(EncryptedRecord.Encoding.BASE64);
    }

    public String ivEncoded(EncryptedRecord.Encoding encoding) {
        return encoding.encode(iv);
    }

    public String cipherEncoded() {
        return cipherEncoded(EncryptedRecord.Encoding.BASE64);
    }

    public String cipherEncoded(EncryptedRecord.Encoding encoding) {
        return encoding.encode(data);
    }
}
