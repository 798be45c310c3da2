package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.apdu.ApduResult;

/** The applet's answer to the SELECT that opened a session. */
public class SelectionResult {

    private final ApduResult response;

    public SelectionResult(ApduResult response) {
        this.response = response;
    }
}
