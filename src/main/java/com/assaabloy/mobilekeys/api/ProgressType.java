/*
 * Names the stage of a transaction after the server command being run, mapping each command type
 * to exactly one value.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;

/** What a transaction is doing, one for each kind of server command. */
public enum ProgressType {
    POLLING,
    ISSUING_KEY,
    UPDATING_KEY,
    REVOKING_KEY,
    UNINSTALLING;

    public static ProgressType fromCommandType(SeosCommandType commandType) {
        switch (commandType) {
            case POLL: return POLLING;
            case ISSUE: return ISSUING_KEY;
            case UPDATE: return UPDATING_KEY;
            case REVOKE: return REVOKING_KEY;
            case UNINSTALL: return UNINSTALLING;
            // A command type with no case here raises IllegalArgumentException carrying its name;
            // a null argument fails earlier, at the switch, with NullPointerException.
            default: throw new IllegalArgumentException(String.valueOf(commandType));
        }
    }
}
