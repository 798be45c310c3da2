package com.assaabloy.mobilekeys.endpointApi.dto;

/** Setup command: Runs a session with the credential data manager. */
public class RunCdmSession extends SetupCommand {
}
