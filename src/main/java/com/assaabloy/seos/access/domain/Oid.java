package com.assaabloy.seos.access.domain;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

/** An object identifier, the name of an application (a key) on the applet. */
public final class Oid extends SeosObject {

    public static final SeosTag TAG = new SeosTag(0x06);

    public Oid(byte[] value) {
        super(TAG, value);
    }

    /** The identifier's bytes in hex. */
    public String value() {
        return HexUtils.toHex(seosData());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Oid && ((Oid) other).value().equals(value());
    }

    @Override
    public int hashCode() {
        return value().hashCode();
    }

    @Override
    public String toString() {
        return value();
    }
}
