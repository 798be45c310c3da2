package com.assaabloy.mobilekeys.api.hce;

import app.secure.ConnectionEvent;
import app.secure.HceReader;
import com.assaabloy.mobilekeys.api.ReaderConnectionEventType;
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/** An event of an NFC (host card emulation) reader connection. */
public class HceConnectionEvent extends ConnectionEvent {

    private final HceReader reader;
    private final int reason;

    /**
     * @param reason the deactivation reason of a closed connection, -1 for other events
     */
    public HceConnectionEvent(HceReader reader, ReaderConnectionEventType eventType, int reason,
                              ReaderConnectionInfoType infoType) {
        super(eventType, infoType);
        this.reader = reader;
        this.reason = reason;
    }

    public HceReader getReader() {
        return reader;
    }

    public int getReason() {
        return reason;
    }
}
