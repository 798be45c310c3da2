/*
 * Unchecked exception tagged with an InternalErrorCode. Every constructor funnels into the
 * three-argument one, which also copies the status word of a wrapped ApiException.
 */
package com.assaabloy.mobilekeys.api.internal.util;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.seos.access.apdu.StatusWord;

/** An unchecked failure inside the library, with its error code. */
public class ApiException extends RuntimeException {

    private final InternalErrorCode errorCode;
    private final StatusWord errorStatus;

    public ApiException(InternalErrorCode errorCode) {
        this(errorCode, null, errorCode.name());
    }

    public ApiException(InternalErrorCode errorCode, String message) {
        this(errorCode, null, message);
    }

    public ApiException(InternalErrorCode errorCode, Throwable cause) {
        // Takes its message from the cause, or from the code's name when there is no cause.
        this(errorCode, cause, cause == null ? errorCode.name() : cause.getMessage());
    }

    public ApiException(InternalErrorCode errorCode, Throwable cause, String message) {
        super(message, cause);
        this.errorCode = errorCode;
        // The status word can only be inherited from a wrapped ApiException, since no constructor
        // accepts one, so it is null otherwise.
        this.errorStatus = cause instanceof ApiException ? ((ApiException) cause).errorStatus : null;
    }

    public InternalErrorCode getErrorCode() {
        return errorCode;
    }

    public StatusWord getErrorStatus() {
        return errorStatus;
    }
}
