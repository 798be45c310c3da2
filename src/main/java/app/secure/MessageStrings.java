package app.secure;

/** Hidden-string table: gives tokens built from its arguments and decodes nothing (see {@link StringDecoder}). */
public final class MessageStrings {

    private MessageStrings() {
    }

    public static String decodeKeyed(String text, char key, char mode) {
        return StringDecoder.token("llaala.1", text, key, mode);
    }

    public static String decodeTableKeyed(String text, char key, char table, char mode) {
        return StringDecoder.token("llaala.2", text, key, table, mode);
    }
}
