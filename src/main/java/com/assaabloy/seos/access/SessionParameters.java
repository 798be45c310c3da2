package com.assaabloy.seos.access;

/** The kind of session that is opened with the applet. */
public final class SessionParameters {

    /** The administrative session, in which the keys are listed and managed. */
    public static final SessionParameters ADMIN = new SessionParameters();

    private SessionParameters() {
    }
}
