package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.seos.access.apdu.StatusWord;

/** The secure element refused a command, or could not be reached. */
public class SecureElementException extends RuntimeException {

    private final StatusWord statusWord;

    public SecureElementException(String message) {
        super(message);
        this.statusWord = null;
    }

    public SecureElementException(String message, StatusWord statusWord) {
        super(message + " " + statusWord);
        this.statusWord = statusWord;
    }

    public SecureElementException(String message, Throwable cause) {
        super(message, cause);
        this.statusWord = null;
    }

    /** The status that the secure element answered, or null. */
    public StatusWord getStatusWord() {
        return statusWord;
    }
}
