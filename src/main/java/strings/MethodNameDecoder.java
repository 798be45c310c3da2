package strings;

/** Hidden method-name table: gives tokens built from its arguments and decodes nothing. */
public final class MethodNameDecoder {

    private MethodNameDecoder() {
    }

    public static String decode(String text, char key, char mode) {
        return app.secure.StringDecoder.token("MethodNameDecoder.decode", text, key, mode);
    }

    public static String decodeKeyed(String text, char key, char table, char mode) {
        return app.secure.StringDecoder.token("MethodNameDecoder.decodeKeyed", text, key, table, mode);
    }
}
