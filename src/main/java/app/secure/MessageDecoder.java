package app.secure;

/** Hidden-string table: gives tokens built from its arguments and decodes nothing (see {@link StringDecoder}). */
public final class MessageDecoder {

    private MessageDecoder() {
    }

    public static String decode(String text, char key, char mode) {
        return StringDecoder.token("MessageDecoder.d", text, key, mode);
    }
}
