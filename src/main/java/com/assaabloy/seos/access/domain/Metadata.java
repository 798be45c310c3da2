package com.assaabloy.seos.access.domain;

/** What the applet keeps about a key beside its identifier. */
public final class Metadata {

    private final String externalId;
    private final String readbackUrl;

    public Metadata(String externalId, String readbackUrl) {
        this.externalId = externalId;
        this.readbackUrl = readbackUrl;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getReadbackUrl() {
        return readbackUrl;
    }
}
