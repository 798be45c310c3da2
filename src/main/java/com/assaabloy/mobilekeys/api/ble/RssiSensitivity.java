package com.assaabloy.mobilekeys.api.ble;

/** How sensitive the opening thresholds are to the signal strength. */
public enum RssiSensitivity {
    NORMAL
}
