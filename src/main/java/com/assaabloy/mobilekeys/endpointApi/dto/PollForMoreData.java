package com.assaabloy.mobilekeys.endpointApi.dto;

/** Setup command: Asks the endpoint to poll again for more commands. */
public class PollForMoreData extends SetupCommand {
}
