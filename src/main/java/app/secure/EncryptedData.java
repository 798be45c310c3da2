package app.secure;

/** Encrypted bytes with the IV they were encrypted with and the alias of their key. */
public final class EncryptedData {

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
}
