package com.assaabloy.seos.access;

/** A session with the applet could not be opened or used. */
public class SessionException extends Exception {

    public SessionException(String message) {
        super(message);
    }

    public SessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
