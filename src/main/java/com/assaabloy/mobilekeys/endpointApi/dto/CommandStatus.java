package com.assaabloy.mobilekeys.endpointApi.dto;

/** Whether a server command ran on the applet. */
public enum CommandStatus {
    OK,
    FAILED
}
