/*
 * Collects APDU commands in insertion order, either one at a time or parsed from a list of hex
 * strings, and hands them out as a read-only view.
 */
package app.secure;

import com.assaabloy.seos.access.apdu.ApduCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommandBatch {

    private final List<ApduCommand> commands;

    public CommandBatch() {
        this.commands = new ArrayList<>();
    }

    public void addCommand(ApduCommand command) {
        commands.add(command);
    }

    public List<ApduCommand> getCommands() {
        // The view follows later adds and clear, but callers cannot change the list through it.
        return Collections.unmodifiableList(commands);
    }

    public static CommandBatch fromHexStrings(List<String> hexStrings) {
        CommandBatch batch = new CommandBatch();
        for (String hex : hexStrings) {
            // If any string fails to parse, the exception leaves the method and no batch is
            // returned.
            batch.addCommand(ApduCommand.parseHexString(hex));
        }
        return batch;
    }

    public boolean isEmpty() {
        return commands.isEmpty();
    }

    public void clear() {
        commands.clear();
    }
}
