package com.assaabloy.seos.access.util;

/** A failure talking to the applet or reading what it answered. */
public class SeosException extends RuntimeException {

    public SeosException(String message) {
        super(message);
    }

    public SeosException(String message, Throwable cause) {
        super(message, cause);
    }
}
