package com.assaabloy.mobilekeys.endpointApi.dto;

/** Setup command: A step of the authenticated key exchange. */
public class AkeCommand extends SetupCommand {
}
