package com.assaabloy.seos.access;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.apdu.ApduCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Runs a script of command APDUs on the selected applet, in order, and gives each answer as hex. */
public class SeosOfflineScriptExecutor {

    private final SecureElementConnection connection;

    public SeosOfflineScriptExecutor(SecureElementConnection connection) {
        this.connection = connection;
    }

    public List<String> execute(List<ApduCommand> commands) throws IOException {
        List<String> responses = new ArrayList<>();
        for (ApduCommand command : commands) {
            responses.add(connection.send(command).toHexString());
        }
        return responses;
    }
}
