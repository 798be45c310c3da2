/*
 * Can only be made through openReader, so every instance carries the OPEN_READER action together
 * with the reader and the opening type it asks for.
 */
package com.assaabloy.mobilekeys.api.ble;

/** What an opening trigger asks for: open this reader by this opening type. */
public final class OpeningTriggerAction {

    private static final String OPEN_READER = "OPEN_READER";

    private final String action;
    private final Reader reader;
    private final OpeningType openingType;

    private OpeningTriggerAction(String action, Reader reader, OpeningType openingType) {
        this.action = action;
        this.reader = reader;
        this.openingType = openingType;
    }

    public static OpeningTriggerAction openReader(Reader reader, OpeningType openingType) {
        return new OpeningTriggerAction(OPEN_READER, reader, openingType);
    }

    public String action() {
        return action;
    }

    public Reader reader() {
        return reader;
    }

    public OpeningType openingType() {
        return openingType;
    }

    /**
     * Gives null instead of throwing when there is no reader, so the address can be logged or
     * compared without a separate null check.
     */
    public String getReaderAddress() {
        return reader != null ? reader.address() : null;
    }
}
