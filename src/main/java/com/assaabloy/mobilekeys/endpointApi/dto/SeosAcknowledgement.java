/*
 * Holds the outcome reported for a server command, a status and the response APDUs as hex strings.
 * The fluent with-methods set a field and return the same instance so calls can be chained.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

/** The answer to a {@link SeosCommand}: its status and the applet's response APDUs (hex). */
public class SeosAcknowledgement {

    private CommandStatus commandStatus;
    private List<String> responseApdus;

    public CommandStatus getCommandStatus() {
        return commandStatus;
    }

    public void setCommandStatus(CommandStatus commandStatus) {
        this.commandStatus = commandStatus;
    }

    public List<String> getResponseApdus() {
        return responseApdus;
    }

    public SeosAcknowledgement withCommandStatus(CommandStatus commandStatus) {
        this.commandStatus = commandStatus;
        return this;
    }

    public SeosAcknowledgement withResponseApdus(List<String> responseApdus) {
        // The list is stored as given, so later changes to the caller's list show through
        // getResponseApdus.
        this.responseApdus = responseApdus;
        return this;
    }
}
