/*
 * Value type for the two status bytes of a response APDU. Values are compared byte by byte, and
 * toString names a few common values.
 */
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

/** The two status bytes (SW1 SW2) that end a response APDU. */
public final class StatusWord {

    public static final StatusWord NO_ERROR = new StatusWord(0x90, 0x00);
    /**
     * toString matches this by SW1 alone, because SW2 carries the count of remaining bytes.
     */
    public static final StatusWord BYTES_REMAINING = new StatusWord(0x61, 0x00);
    public static final StatusWord WRONG_LENGTH = new StatusWord(0x67, 0x00);
    public static final StatusWord FILE_NOT_FOUND = new StatusWord(0x6A, 0x82);
    public static final StatusWord UNKNOWN = new StatusWord(0x6F, 0x00);

    private final byte sw1;
    private final byte sw2;

    public StatusWord(int sw1, int sw2) {
        // The ints are narrowed to bytes, so 0x90 is stored as -112, and equals compares the
        // narrowed values.
        this.sw1 = (byte) sw1;
        this.sw2 = (byte) sw2;
    }

    public byte[] toBytes() {
        return new byte[] {sw1, sw2};
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StatusWord && ((StatusWord) other).sw1 == sw1 && ((StatusWord) other).sw2 == sw2;
    }

    @Override
    public int hashCode() {
        // Packs the unsigned bytes into one int, so 90 00 gives 0x9000; this agrees with equals.
        return ((sw1 & 0xFF) << 8) | (sw2 & 0xFF);
    }

    @Override
    public String toString() {
        // Any 61 xx prints as BYTES_REMAINING, and a value matching none of the constants prints
        // as OTHER.
        String name = equals(NO_ERROR) ? "NO_ERROR" : sw1 == BYTES_REMAINING.sw1 ? "BYTES_REMAINING"
                : equals(WRONG_LENGTH) ? "WRONG_LENGTH" : equals(FILE_NOT_FOUND) ? "FILE_NOT_FOUND" : equals(UNKNOWN) ? "UNKNOWN" : "OTHER";
        return "StatusWord{" + name + " " + toHexString() + "}";
    }
}
