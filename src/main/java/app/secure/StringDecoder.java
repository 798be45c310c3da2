/*
 * Every public method hands token a short tag of its own plus its arguments, so two methods with
 * different tags never give the same string; decode and decodeKeyed each have three- and four-key
 * overloads under one tag, which the number of key parts in the token tells apart.
 */
package app.secure;

/**
 * The project's hidden-string table. Its strings are not decoded here: each method gives a token built from
 * its own arguments, the same for the same arguments and different for different ones, so that the names and
 * keys made with it stay apart.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    /**
     * Builds the tag, a tilde, the text, then a dot and the lowercase hex char code of each key;
     * for example token("d", "ab", 'A', '\n') gives "d~ab.41.a", and with no keys the result is
     * just the tag, a tilde and the text.
     */
    public static String token(String method, String text, char... keys) {
        StringBuilder token = new StringBuilder(method).append('~').append(text);
        for (char key : keys) {
            token.append('.').append(Integer.toHexString(key));
        }
        return token.toString();
    }

    public static String decode(String text, char key, char mode) {
        return token("d", text, key, mode);
    }

    public static String decode(String text, char key, char table, char mode) {
        return token("d", text, key, table, mode);
    }

    public static String decodeKeyed(String text, char key, char mode) {
        return token("k", text, key, mode);
    }

    public static String decodeKeyed(String text, char key, char table, char mode) {
        return token("k", text, key, table, mode);
    }

    public static String decodeTableKeyed(String text, char key, char table, char mode) {
        return token("t", text, key, table, mode);
    }

    public static String decodeShifted(String text, char key, char shift, char mode) {
        return token("s", text, key, shift, mode);
    }

    public static String decodeExtended(String text, char key, char table, char mode) {
        return token("e", text, key, table, mode);
    }

    public static String decodeDoubleKeyed(String text, char key, char table, char mode) {
        return token("dk", text, key, table, mode);
    }

    public static String decodeKeyedExtended(String text, char key, char table, char mode) {
        return token("ke", text, key, table, mode);
    }

    public static String decodeThreeKeys(String text, char key, char table, char mode) {
        return token("k3", text, key, table, mode);
    }

    /**
     * Its tag k2 differs from the k3 of decodeThreeKeys in the second character, so the two never
     * give the same token.
     */
    public static String decodeTwoKeys(String text, char key, char mode) {
        return token("k2", text, key, mode);
    }

    public static String decodeWithKey(String text, char key, char table, char mode) {
        return token("wk", text, key, table, mode);
    }

    public static String decodeWithOffset(String text, char key, char offset, char mode) {
        return token("wo", text, key, offset, mode);
    }
}
