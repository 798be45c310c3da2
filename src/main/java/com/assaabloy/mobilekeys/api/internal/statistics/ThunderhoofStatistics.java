/*
 * Holds a device model's verified features and RSSI setting, which Gson fills straight into the
 * two fields, so the JSON keys must match the field names features and rssiCompensation. Feature
 * queries go through isVerified, which treats a missing map, a missing key or a false value as not
 * verified.
 */
package com.assaabloy.mobilekeys.api.internal.statistics;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.google.gson.Gson;

import java.util.Map;

/**
 * What the statistics server knows of a device model: which features (opening type names and "NFC")
 * are verified, and the recommended RSSI sensitivity.
 */
public class ThunderhoofStatistics {

    private static final String NFC = "NFC";

    private final Map<String, Boolean> features;
    private final String rssiCompensation;

    public ThunderhoofStatistics(Map<String, Boolean> features, String rssiCompensation) {
        this.features = features;
        this.rssiCompensation = rssiCompensation;
    }

    public static ThunderhoofStatistics fromJson(String json) {
        return new Gson().fromJson(json, ThunderhoofStatistics.class);
    }

    public RssiSensitivity rssiCompensation() {
        // A missing value means NORMAL. Any other string must match an RssiSensitivity constant
        // exactly, or valueOf throws IllegalArgumentException.
        return rssiCompensation == null ? RssiSensitivity.NORMAL : RssiSensitivity.valueOf(rssiCompensation);
    }

    public boolean supportsOpeningType(OpeningType type) {
        return isVerified(type.name());
    }

    public boolean supportsNfc() {
        return isVerified(NFC);
    }

    private boolean isVerified(String feature) {
        return features != null && Boolean.TRUE.equals(features.get(feature));
    }
}
