/*
 * Static helpers that return fresh copies of byte arrays and of arrays of byte arrays, passing
 * null through as null.
 */
package com.assaabloy.mobilekeys.common.tools;

/** Defensive copies of byte arrays. */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static byte[] copy(byte[] array) {
        return array == null ? null : array.clone();
    }

    public static byte[][] copy(byte[][] arrays) {
        if (arrays == null) {
            return null;
        }
        byte[][] copy = new byte[arrays.length][];
        for (int i = 0; i < arrays.length; i++) {
            // Each row is cloned separately, so the result shares no array with the input; null
            // rows stay null.
            copy[i] = copy(arrays[i]);
        }
        return copy;
    }
}
