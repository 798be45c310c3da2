package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;

import java.util.Objects;

/** A key held by the applet: its identifier (the OID of its file) and what its metadata tells. */
public class MobileKey {

    private final Oid identifier;
    private final String externalId;
    private final String readbackURL;

    public MobileKey(Oid identifier, Metadata metadata) {
        this.identifier = identifier;
        this.externalId = metadata.getExternalId();
        this.readbackURL = metadata.getReadbackUrl();
    }

    public Oid getIdentifier() {
        return identifier;
    }

    public String getExternalId() {
        return externalId;
    }

    /** Where the key's readback goes; none if the server wants no readback. */
    public String getReadbackURL() {
        return readbackURL;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MobileKey)) {
            return false;
        }
        MobileKey that = (MobileKey) other;
        return identifier.value().equals(that.identifier.value()) && Objects.equals(externalId, that.externalId)
                && Objects.equals(readbackURL, that.readbackURL);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier.value(), externalId, readbackURL);
    }
}
