package com.assaabloy.mobilekeys.api;

/** Parameters of the analytics events that the app gives; the custom value is sent with every event when set. */
public final class EventParameters {

    private final Integer customEventValue;

    public EventParameters(Integer customEventValue) {
        this.customEventValue = customEventValue;
    }

    /** The custom value, or null when none is set. */
    public Integer customEventValue() {
        return customEventValue;
    }
}
