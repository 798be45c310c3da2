package com.assaabloy.mobilekeys.api.hce;

/** Settings of NFC (host card emulation) reader connections. */
public class NfcParameters {

    private final boolean attemptNfcWithScreenOff;

    public NfcParameters(boolean attemptNfcWithScreenOff) {
        this.attemptNfcWithScreenOff = attemptNfcWithScreenOff;
    }

    /** Whether to answer NFC readers while the screen is off. */
    public boolean attemptNfcWithScreenOff() {
        return attemptNfcWithScreenOff;
    }
}
