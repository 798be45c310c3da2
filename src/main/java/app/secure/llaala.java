package app.secure;

/** Hidden-string table: gives tokens built from its arguments and decodes nothing (see {@link StringDecoder}). */
public final class llaala {

    private llaala() {
    }

    public static String bД0414ДДДДД(String text, char key, char mode) {
        return StringDecoder.token("llaala.1", text, key, mode);
    }

    public static String bДД0414ДДДД(String text, char key, char table, char mode) {
        return StringDecoder.token("llaala.2", text, key, table, mode);
    }
}
