package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.seos.access.apdu.StatusWord;

/** A failure that the library reports to the app, with its error code and, where a card answered, its status. */
public class MobileKeysException extends Exception {

    private final InternalErrorCode errorCode;
    private final StatusWord errorStatus;

    public MobileKeysException(InternalErrorCode errorCode, Throwable cause, StatusWord errorStatus) {
        this(cause == null ? errorCode.name() : cause.getMessage(), errorCode, cause, errorStatus);
    }

    public MobileKeysException(String message, InternalErrorCode errorCode, Throwable cause, StatusWord errorStatus) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorStatus = errorStatus;
    }

    public InternalErrorCode getErrorCode() {
        return errorCode;
    }

    public StatusWord getErrorStatus() {
        return errorStatus;
    }
}
