package com.assaabloy.mobilekeys.api.ble.profile;

/** The version of the communication profile that a reader advertises. */
public enum CommunicationProfileVersion {
    V0,
    V1,
    /** A version this library does not know. */
    V1NA
}
