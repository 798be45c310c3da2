package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.util.SeosException;

/** A command to the applet: the APDU to send and how to read its answer. A session sends {@link #apdu()} and hands the answer to {@link #result}. */
public final class Command<T> {

    /** Reads the data of a successful answer. */
    public interface ResponseParser<T> {
        T parse(byte[] data) throws SeosException;
    }

    private final ApduCommand apdu;
    private final ResponseParser<T> parser;

    public Command(ApduCommand apdu, ResponseParser<T> parser) {
        this.apdu = apdu;
        this.parser = parser;
    }

    public ApduCommand apdu() {
        return apdu;
    }

    /** The result of the answer: parsed data when the status word is 90 00, none otherwise. */
    public CommandResult<T> result(ApduResult response) {
        CommandResult<T> status = new CommandResult<>(response.status(), null);
        if (status.status() != CommandResult.Status.SUCCESS) {
            return status;
        }
        return new CommandResult<>(response.status(), parser.parse(response.data()));
    }
}
