package com.assaabloy.seos.access.internal.util;

import java.io.ByteArrayOutputStream;

/** A byte array output stream whose writes chain. */
public class FluentOutputStream extends ByteArrayOutputStream {

    public FluentOutputStream write(byte value) {
        super.write(value);
        return this;
    }

    @Override
    public void write(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    public FluentOutputStream write(byte[]... parts) {
        for (byte[] part : parts) {
            write(part, 0, part.length);
        }
        return this;
    }

    /** Writes a length as {@code size} big-endian bytes. */
    public FluentOutputStream writeLength(int length, int size) {
        for (int shift = 8 * (size - 1); shift >= 0; shift -= 8) {
            super.write(length >> shift);
        }
        return this;
    }
}
