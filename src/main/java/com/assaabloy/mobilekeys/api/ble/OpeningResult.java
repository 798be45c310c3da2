package com.assaabloy.mobilekeys.api.ble;

/** The result of an opening: its status, the payload the reader sent with it, and the opening type. */
public class OpeningResult {

    private final OpeningStatus status;
    private final byte[] payload;
    private final OpeningType openingType;

    public OpeningResult(OpeningStatus status, byte[] payload, OpeningType openingType) {
        this.status = status;
        this.payload = payload;
        this.openingType = openingType;
    }

    public OpeningStatus getStatus() {
        return status;
    }

    public byte[] getPayload() {
        return payload;
    }

    public OpeningType getOpeningType() {
        return openingType;
    }
}
