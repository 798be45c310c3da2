/*
 * Turns a short into two bytes, high byte first: 0x1234 gives {0x12, 0x34}.
 */
package com.assaabloy.mobilekeys.common.tools;

/** Numbers to bytes, big-endian. */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static byte[] shortToByteArray(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }
}
