package app.secure;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.bouncycastle.util.encoders.Base64;

/** Encrypted data read back from its stored text form. */
public class EncryptedRecord extends EncryptedData {

    /** The text forms that stored IVs and cipher texts take. */
    public enum Encoding {
        BASE64, HEX;

        String encode(byte[] bytes) {
            return this == HEX ? HexUtils.toHex(bytes) : Base64.toBase64String(bytes);
        }

        byte[] decode(String text) {
            return this == HEX ? HexUtils.toBytes(text) : Base64.decode(text);
        }
    }

    public EncryptedRecord(String iv, Encoding ivEncoding, String cipherText, Encoding cipherEncoding, String alias) {
        super(cipherEncoding.decode(cipherText), ivEncoding.decode(iv), alias);
    }
}
