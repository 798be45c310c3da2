package com.assaabloy.mobilekeys.endpointApi.dto;

/** The kind of a command the endpoint server sends for the applet. */
public enum SeosCommandType {
    POLL,
    ISSUE,
    UPDATE,
    REVOKE,
    UNINSTALL
}
