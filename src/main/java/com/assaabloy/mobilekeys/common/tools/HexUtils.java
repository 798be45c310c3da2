/*
 * Converts between bytes and upper-case hex text: toHex writes two digits per byte, and toBytes
 * reads them back and rejects odd-length or non-hex input.
 */
package com.assaabloy.mobilekeys.common.tools;

import java.util.Locale;

/** Hex text to and from bytes. */
public final class HexUtils {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtils() {
    }

    public static String toHex(byte value) {
        return toHex(new byte[] {value});
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            // A null array gives empty text rather than an exception.
            return "";
        }
        char[] text = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask is needed because the shift keeps the sign: byte 0xAB (-85) shifts to -6,
            // and -6 & 0x0F is 0x0A, giving 'A'.
            text[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0F];
            text[2 * i + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(text);
    }

    /** Reads pairs of hex digits; spaces between them are skipped. */
    public static byte[] toBytes(String hex) {
        // Only plain spaces are removed, so tabs or line breaks fail the digit check below; a null
        // argument throws here.
        String digits = hex.replace(" ", "").toUpperCase(Locale.ROOT);
        if (digits.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        }
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(digits.charAt(2 * i), 16);
            int low = Character.digit(digits.charAt(2 * i + 1), 16);
            // Character.digit returns -1 for a character that is not a base-16 digit, such as 'G'.
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
