package com.assaabloy.mobilekeys.endpointApi.dto;

/** The kind of a setup command. */
public enum SetupCommandType {
    PERSONALIZE,
    CDM,
    POLL,
    AKE
}
