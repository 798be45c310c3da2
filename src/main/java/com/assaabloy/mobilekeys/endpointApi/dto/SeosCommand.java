/*
 * Carries one command from the endpoint server: an id, a command type, a poll interval in
 * milliseconds and a list of command APDUs in hex. Each with-method sets one field and returns the
 * same instance, so a command is built by chaining calls. The getters read the fields back.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

/** A command from the endpoint server: APDUs (hex) to run on the applet, or a request to poll again later. */
public class SeosCommand {

    private String commandId;
    private SeosCommandType seosCommandType;
    /**
     * Stays 0 when withPollIntervalMillis is never called.
     */
    private long pollIntervalMillis;
    private List<String> snmpApdus;

    public String getCommandId() {
        return commandId;
    }

    public SeosCommandType getSeosCommandType() {
        return seosCommandType;
    }

    public long getPollIntervalMillis() {
        return pollIntervalMillis;
    }

    public List<String> getSnmpApdus() {
        return snmpApdus;
    }

    public SeosCommand withCommandId(String commandId) {
        this.commandId = commandId;
        return this;
    }

    public SeosCommand withSeosCommandType(SeosCommandType seosCommandType) {
        this.seosCommandType = seosCommandType;
        return this;
    }

    public SeosCommand withPollIntervalMillis(long pollIntervalMillis) {
        this.pollIntervalMillis = pollIntervalMillis;
        return this;
    }

    public SeosCommand withSnmpApdus(List<String> snmpApdus) {
        // Stored by reference, so later changes to the caller's list show through getSnmpApdus.
        this.snmpApdus = snmpApdus;
        return this;
    }
}
