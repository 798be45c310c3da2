package com.assaabloy.mobilekeys.api.ble;

/** How a door is opened; each type has its bit in the options byte of a reader's advertisement. */
public enum OpeningType {
    PROXIMITY(0x01),
    MOTION(0x02),
    SEAMLESS(0x04),
    PROXIMITY_ENHANCED(0x08);

    private final int bitMask;

    OpeningType(int bitMask) {
        this.bitMask = bitMask;
    }

    public int supportedBitMask() {
        return bitMask;
    }
}
