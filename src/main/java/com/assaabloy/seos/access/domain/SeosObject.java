package com.assaabloy.seos.access.domain;

import java.io.ByteArrayOutputStream;

/** A TLV object: a tag and its value. */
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

    /** The object in BER form: tag, length, value. */
    public byte[] tlvEncode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag.tag() > 0xFF) {
            out.write(tag.tag() >> 8);
        }
        out.write(tag.tag());
        if (data.length > 0xFF) {
            out.write(0x82);
            out.write(data.length >> 8);
        } else if (data.length > 0x7F) {
            out.write(0x81);
        }
        out.write(data.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }
}
