package com.assaabloy.mobilekeys.api.ble;

/** A BLE device: its address and, if it has one, its name. */
public class Device {

    private final String address;
    private final String name;

    public Device(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String address() {
        return address;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + address + (name != null ? ", " + name : "") + "}";
    }
}
