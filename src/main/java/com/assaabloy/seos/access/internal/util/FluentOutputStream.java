/*
 * Wraps a ByteArrayOutputStream so that writes of bytes, arrays and fixed-width lengths can chain
 * before toByteArray.
 */
package com.assaabloy.seos.access.internal.util;

import java.io.ByteArrayOutputStream;

/** Collects bytes; its writes chain. */
public class FluentOutputStream {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public FluentOutputStream write(byte value) {
        bytes.write(value);
        return this;
    }

    public FluentOutputStream write(byte[] data) {
        bytes.write(data, 0, data.length);
        return this;
    }

    /** Writes a length as {@code size} big-endian bytes. */
    public FluentOutputStream writeLength(int length, int size) {
        // Writes from the top byte down, each write keeping only the low eight bits: length 300
        // with size 2 gives 01 2C.
        for (int shift = 8 * (size - 1); shift >= 0; shift -= 8) {
            bytes.write(length >> shift);
        }
        return this;
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
