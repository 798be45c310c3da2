package com.assaabloy.seos.access.internal.util;

public final class BitOperation {

    private BitOperation() {
    }

    /** Whether bit {@code bit} (0 the lowest) of the byte is set. */
    public static boolean isBitSet(byte value, int bit) {
        return (value & (1 << bit)) != 0;
    }
}
