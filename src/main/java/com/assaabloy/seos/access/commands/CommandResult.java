package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.StatusWord;

/** What a command got back: whether it worked, the status word, and the data read from the answer. */
public final class CommandResult<T> {

    public enum Status { SUCCESS, FAILED }

    private final StatusWord statusWord;
    private final T responseData;

    public CommandResult(StatusWord statusWord, T responseData) {
        this.statusWord = statusWord;
        this.responseData = responseData;
    }

    public Status status() {
        return StatusWord.NO_ERROR.equals(statusWord) ? Status.SUCCESS : Status.FAILED;
    }

    public StatusWord statusWord() {
        return statusWord;
    }

    /** The parsed answer; null when the command failed. */
    public T responseData() {
        return responseData;
    }
}
