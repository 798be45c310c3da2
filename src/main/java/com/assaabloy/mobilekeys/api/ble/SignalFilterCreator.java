package com.assaabloy.mobilekeys.api.ble;

import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

/** Makes the signal filter of each reader found. */
public interface SignalFilterCreator {
    SignalFilter createFilter(String deviceAddress);
}
