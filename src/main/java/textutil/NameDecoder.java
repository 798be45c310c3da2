/*
 * Forwards each call's text and char arguments, together with a short label, to
 * StringDecoder.token and returns its result unchanged; the class keeps no state and cannot be
 * instantiated.
 */
package textutil;

import app.secure.StringDecoder;

/** Hidden name table: gives tokens built from its arguments and decodes nothing. */
public final class NameDecoder {

    private NameDecoder() {
    }

    public static String decode(String text, char key, char mode) {
        return StringDecoder.token("NameDecoder.d", text, key, mode);
    }

    /**
     * Uses the same label as the three-argument decode, so only the extra table argument tells the
     * two calls apart; decodeKeyed and decodeName pair up the same way.
     */
    public static String decode(String text, char key, char table, char mode) {
        return StringDecoder.token("NameDecoder.d", text, key, table, mode);
    }

    public static String decodeBasic(String text, char key, char mode) {
        return StringDecoder.token("NameDecoder.b", text, key, mode);
    }

    public static String decodeKeyed(String text, char key, char mode) {
        return StringDecoder.token("NameDecoder.k", text, key, mode);
    }

    public static String decodeKeyed(String text, char key, char table, char mode) {
        return StringDecoder.token("NameDecoder.k", text, key, table, mode);
    }

    public static String decodeName(String text, char key, char mode) {
        return StringDecoder.token("NameDecoder.n", text, key, mode);
    }

    public static String decodeName(String text, char key, char table, char mode) {
        return StringDecoder.token("NameDecoder.n", text, key, table, mode);
    }

    /**
     * The third char sits where the table-taking methods pass their table, and only the label
     * separates this call from those.
     */
    public static String decodeShifted(String text, char key, char shift, char mode) {
        return StringDecoder.token("NameDecoder.s", text, key, shift, mode);
    }

    public static String decodeShortName(String text, char key, char mode) {
        return StringDecoder.token("NameDecoder.sn", text, key, mode);
    }

    public static String decodeTableKeyed(String text, char key, char table, char mode) {
        return StringDecoder.token("NameDecoder.t", text, key, table, mode);
    }
}
