package app.secure;

/** Hidden-string table: gives tokens built from its arguments and decodes nothing (see {@link StringDecoder}). */
public final class StringCodec {

    private StringCodec() {
    }

    public static String decode(String text, char key, char mode) {
        return StringDecoder.token("StringCodec.d", text, key, mode);
    }
}
