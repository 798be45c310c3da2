package com.assaabloy.mobilekeys.api;

/** The device eligibility could not be found out. */
public class DeviceEligibilityException extends Exception {

    public DeviceEligibilityException(String message) {
        super(message);
    }

    public DeviceEligibilityException(String message, Throwable cause) {
        super(message, cause);
    }
}
