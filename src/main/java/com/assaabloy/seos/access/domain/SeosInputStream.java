/*
 * Parses a run of BER-TLV objects from a copy of the given bytes, keeping a read offset that moves
 * past each object. Each readObject call decodes one tag (single or multi-byte), one length (short
 * form, or long form 81 to 84) and the value. It returns null once all bytes are used.
 */
package com.assaabloy.seos.access.domain;

import java.io.IOException;
import java.util.Arrays;

/** Reads BER-TLV objects one after the other from bytes. */
public class SeosInputStream {

    private final byte[] bytes;
    /**
     * Index of the next unread byte; it only moves forward.
     */
    private int offset;

    public SeosInputStream(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    /** The next object (an {@link Oid} for tag 06), or null at the end; IOException on malformed data. */
    public SeosObject readObject() throws IOException {
        if (offset >= bytes.length) {
            return null;
        }
        int tag = next();
        // When the low five bits are all set, the tag continues in the following bytes, each with
        // bit 8 set except the last. For example, 1F 81 02 becomes 0x1F8102.
        if ((tag & 0x1F) == 0x1F) {
            int b;
            do {
                // Tags are limited to four bytes, so the shift never pushes bits out of the int.
                if (tag > 0xFFFFFF) {
                    throw new IOException("Tag too long at " + offset);
                }
                b = next();
                tag = (tag << 8) | b;
            } while ((b & 0x80) != 0);
        }
        int length = next();
        // 80 (indefinite length) and long forms with more than four length bytes are rejected.
        if (length == 0x80 || length > 0x84) {
            throw new IOException("Unsupported length byte " + Integer.toHexString(length) + " at " + offset);
        }
        if (length > 0x80) {
            int size = length & 0x7F;
            length = 0;
            for (int i = 0; i < size; i++) {
                // With 84, a first length byte of 80 or more makes the int negative, which the
                // check below catches.
                length = (length << 8) | next();
            }
        }
        // Comparing against bytes.length - offset avoids the overflow that offset + length could
        // cause.
        if (length < 0 || length > bytes.length - offset) {
            throw new IOException("Value of " + length + " bytes runs past the data at " + offset);
        }
        byte[] value = Arrays.copyOfRange(bytes, offset, offset + length);
        offset += length;
        // Only tag 06 yields an Oid; every other tag gives a plain SeosObject.
        return tag == 0x06 ? new Oid(value) : new SeosObject(new SeosTag(tag), value);
    }

    private int next() throws IOException {
        if (offset >= bytes.length) {
            // Running out of bytes inside an object is an error, unlike running out between
            // objects, which readObject reports as null.
            throw new IOException("Data ends inside a TLV object");
        }
        return bytes[offset++] & 0xFF;
    }
}
