package app.secure;

/** Hidden-string table: gives tokens built from its arguments and decodes nothing (see {@link StringDecoder}). */
public final class StringCipher {

    private StringCipher() {
    }

    public static String decodeKeyed(String text, char key, char mode) {
        return StringDecoder.token("StringCipher.k", text, key, mode);
    }

    public static String decodeTableKeyed(String text, char key, char table, char mode) {
        return StringDecoder.token("StringCipher.t", text, key, table, mode);
    }
}
