package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;

import java.util.Set;

/** What this device is known to support for opening doors. */
public interface DeviceEligibility {

    RssiSensitivity recommendedRssiSensitivity();

    Set<OpeningType> verifiedBleOpeningTypes();

    boolean nfcVerified();

    boolean bleVerified();

    boolean supportsTap();

    boolean supportsTwistAndGo();

    boolean supportsSeamless();
}
