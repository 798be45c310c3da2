package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

/** The two status bytes (SW1 SW2) that end an ISO 7816-4 response. */
public final class StatusWord {

    public static final StatusWord NO_ERROR = new StatusWord(0x90, 0x00);
    public static final StatusWord BYTES_REMAINING = new StatusWord(0x61, 0x00);
    public static final StatusWord WRONG_LENGTH = new StatusWord(0x67, 0x00);
    public static final StatusWord FILE_NOT_FOUND = new StatusWord(0x6A, 0x82);
    public static final StatusWord UNKNOWN = new StatusWord(0x6F, 0x00);

    private final int sw1;
    private final int sw2;

    public StatusWord(int sw1, int sw2) {
        this.sw1 = sw1 & 0xFF;
        this.sw2 = sw2 & 0xFF;
    }

    /** The status at the end of a response. */
    public StatusWord(byte[] response) {
        this(response[response.length - 2], response[response.length - 1]);
    }

    public int sw1() {
        return sw1;
    }

    public int sw2() {
        return sw2;
    }

    public byte[] toBytes() {
        return new byte[] {(byte) sw1, (byte) sw2};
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
        return (sw1 << 8) | sw2;
    }

    @Override
    public String toString() {
        return toHexString();
    }
}
