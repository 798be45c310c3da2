package com.assaabloy.mobilekeys.api.internal;

/** The library's error codes, carried by its exceptions and reported with its events. */
public enum InternalErrorCode {
    API_SESSION_CLOSED,
    DATA_STORAGE_DECRYPTION_FAILED,
    DATA_STORAGE_ENCRYPTION_FAILED,
    ENDPOINT_ERROR,
    INTERNAL_ERROR,
    SDK_BUSY,
    SECURE_ELEMENT_ERROR,
    SERVER_COMMUNICATION_FAILED,
    UNKNOWN_ERROR,
    UNKNOWN_INVITATION_CODE;

    /** The code for an HTTP status that the endpoint server answered with. */
    public static InternalErrorCode fromStatusCode(int statusCode) {
        if (statusCode >= 500) {
            return SERVER_COMMUNICATION_FAILED;
        }
        if (statusCode >= 400) {
            return ENDPOINT_ERROR;
        }
        return UNKNOWN_ERROR;
    }
}
