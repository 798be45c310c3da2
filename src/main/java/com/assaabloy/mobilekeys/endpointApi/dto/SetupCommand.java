package com.assaabloy.mobilekeys.endpointApi.dto;

/** A command of the endpoint setup; its type names the subclass it is read into. */
public class SetupCommand {

    private SetupCommandType commandType;

    public SetupCommandType getCommandType() {
        return commandType;
    }
}
