package com.assaabloy.seos.access.domain;

/** What the applet keeps about a key file: its external id and where its readback goes. */
public class Metadata {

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
