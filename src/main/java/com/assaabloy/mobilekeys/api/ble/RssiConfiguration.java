package com.assaabloy.mobilekeys.api.ble;

/**
 * The RSSI thresholds (dBm) that a reader advertises, one per opening type in the order of
 * {@link OpeningType}: a reader opens by a type once its signal is at least that strong.
 */
public class RssiConfiguration {

    private final int[] thresholds;

    public RssiConfiguration(int proximity, int motion, int seamless, int proximityEnhanced) {
        this.thresholds = new int[]{proximity, motion, seamless, proximityEnhanced};
    }

    public int threshold(OpeningType openingType) {
        return thresholds[openingType.ordinal()];
    }
}
