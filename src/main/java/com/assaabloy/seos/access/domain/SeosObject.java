/*
 * Holds a tag and a copied value and encodes them as tag bytes, a BER length and the value; both
 * the constructor and seosData copy the array.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.FluentOutputStream;

/** One BER-TLV object: its tag and its value. */
public class SeosObject {

    private final SeosTag tag;
    private final byte[] data;

    public SeosObject(SeosTag tag, byte[] data) {
        this.tag = tag;
        this.data = data.clone();
    }

    public SeosTag seosTag() {
        return tag;
    }

    public byte[] seosData() {
        return data.clone();
    }

    /** Tag, BER length and value. */
    public byte[] tlvEncode() {
        FluentOutputStream out = new FluentOutputStream().write(tag.toBytes());
        if (data.length < 0x80) {
            out.writeLength(data.length, 1);
        } else {
            // Long form is 0x80 plus the count of length bytes, then the length itself; a 300-byte
            // value gives 82 01 2C.
            int size = data.length > 0xFFFF ? 3 : data.length > 0xFF ? 2 : 1;
            out.write((byte) (0x80 | size)).writeLength(data.length, size);
        }
        return out.write(data).toByteArray();
    }
}
