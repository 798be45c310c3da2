package decoder;

/** Hidden name table: gives tokens built from its arguments and decodes nothing. */
public final class NameDecoder {

    private NameDecoder() {
    }

    public static String decodeKeyed(String text, char key, char mode) {
        return app.secure.StringDecoder.token("decoder.NameDecoder.decodeKeyed", text, key, mode);
    }

    public static String decodeTableKeyed(String text, char key, char table, char mode) {
        return app.secure.StringDecoder.token("decoder.NameDecoder.decodeTableKeyed", text, key, table, mode);
    }
}
