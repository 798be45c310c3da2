package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

/** An ISO 7816-4 response: its data followed by the status word. */
public final class ApduResult {

    private final byte[] bytes;

    public ApduResult(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            throw new IllegalArgumentException("A response ends with two status bytes");
        }
        this.bytes = bytes.clone();
    }

    public StatusWord status() {
        return new StatusWord(bytes);
    }

    public byte[] data() {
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

    @Override
    public String toString() {
        return toHexString();
    }
}
