package com.assaabloy.seos.access.domain;

import java.io.IOException;
import java.util.Arrays;

/** Reads BER TLV objects one after another; an OID comes as {@link Oid}. */
public final class SeosInputStream {

    private final byte[] bytes;
    private int position;

    public SeosInputStream(byte[] bytes) {
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    /** The next object, or null at the end of the data. */
    public SeosObject readObject() throws IOException {
        if (position >= bytes.length) {
            return null;
        }
        int tag = next();
        if ((tag & 0x1F) == 0x1F) {
            tag = (tag << 8) | next();
        }
        int length = next();
        if (length > 0x80) {
            int count = length & 0x7F;
            if (count > 3) {
                throw new IOException("Length of " + count + " bytes");
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | next();
            }
        } else if (length == 0x80) {
            throw new IOException("Indefinite length");
        }
        if (position + length > bytes.length) {
            throw new IOException("Value runs past the data");
        }
        byte[] value = Arrays.copyOfRange(bytes, position, position + length);
        position += length;
        return tag == Oid.TAG.tag() ? new Oid(value) : new SeosObject(new SeosTag(tag), value);
    }

    private int next() throws IOException {
        if (position >= bytes.length) {
            throw new IOException("Data ends inside a TLV object");
        }
        return bytes[position++] & 0xFF;
    }
}
