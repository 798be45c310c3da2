package com.assaabloy.mobilekeys.api.ble;

/** How the signal of a reader moves: stronger (approaching), weaker (leaving) or steady. */
public enum Movement {
    APPROACHING,
    LEAVING,
    STILL
}
