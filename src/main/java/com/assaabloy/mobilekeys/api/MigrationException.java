package com.assaabloy.mobilekeys.api;

/** A credential store whose keys could not be moved to the current store. */
public class MigrationException extends RuntimeException {

    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
