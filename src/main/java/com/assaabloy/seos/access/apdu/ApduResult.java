/*
 * Wraps a response APDU of at least two bytes: the last two bytes are the status word and any
 * bytes before them are the data.
 */
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

/** A response APDU: optional data followed by the status word. */
public final class ApduResult {

    private final byte[] bytes;

    public ApduResult(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            throw new IllegalArgumentException("A response APDU needs at least the two status bytes");
        }
        // Cloned so that later changes to the caller's array cannot alter this result; data and
        // toBytes hand out copies for the same reason.
        this.bytes = bytes.clone();
    }

    public StatusWord status() {
        return new StatusWord(bytes[bytes.length - 2], bytes[bytes.length - 1]);
    }

    public byte[] data() {
        // With exactly two bytes this gives an empty array, never null.
        return Arrays.copyOf(bytes, bytes.length - 2);
    }

    public boolean hasData() {
        return bytes.length > 2;
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    public String toHexString() {
        return HexUtils.toHex(bytes);
    }
}
