package app.secure;

/** Hidden-string table: gives tokens built from its arguments and decodes nothing (see {@link StringDecoder}). */
public final class EncodedStrings {

    private EncodedStrings() {
    }

    public static String decodeKeyed(String text, char key, char mode) {
        return StringDecoder.token("EncodedStrings.k", text, key, mode);
    }

    public static String decodeTableKeyed(String text, char key, char table, char mode) {
        return StringDecoder.token("EncodedStrings.t", text, key, table, mode);
    }
}
