package com.assaabloy.mobilekeys.api;

/** A failure to open, read, write or close a {@link SeosResource}. */
public class SeosResourceException extends Exception {

    public SeosResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
