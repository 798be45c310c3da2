package com.assaabloy.mobilekeys.api.ble;

/** How an opening attempt ended. */
public enum OpeningStatus {
    SUCCESS,
    REJECTED,
    READER_ANTI_PASSBACK,
    TIMED_OUT,
    READER_FAILURE,
    BUSY,
    BLUETOOTH_COMMUNICATION_FAILED
}
