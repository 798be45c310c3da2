package app.secure;

/** Hidden-string table: gives tokens built from its arguments and decodes nothing (see {@link StringDecoder}). */
public final class KeyedStrings {

    private KeyedStrings() {
    }

    public static String decodeKeyed(String text, char key, char mode) {
        return StringDecoder.token("KeyedStrings.k", text, key, mode);
    }

    public static String decodeTableKeyed(String text, char key, char table, char mode) {
        return StringDecoder.token("KeyedStrings.t", text, key, table, mode);
    }
}
