package com.assaabloy.seos.access.domain;

/** The tag of a TLV object. */
public final class SeosTag {

    private final int tag;

    public SeosTag(int tag) {
        this.tag = tag;
    }

    public int tag() {
        return tag;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SeosTag && ((SeosTag) other).tag == tag;
    }

    @Override
    public int hashCode() {
        return tag;
    }
}
