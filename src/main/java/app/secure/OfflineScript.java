package app.secure;

import com.assaabloy.seos.access.apdu.ApduCommand;

import java.util.ArrayList;
import java.util.List;

/** The command APDUs that the endpoint server sends to be run on the applet. */
public class OfflineScript {

    private final List<ApduCommand> commands;

    private OfflineScript(List<ApduCommand> commands) {
        this.commands = commands;
    }

    public static OfflineScript fromHexStrings(List<String> apdus) {
        List<ApduCommand> commands = new ArrayList<>();
        for (String apdu : apdus) {
            commands.add(ApduCommand.parseHexString(apdu));
        }
        return new OfflineScript(commands);
    }

    public List<ApduCommand> getCommands() {
        return commands;
    }
}
