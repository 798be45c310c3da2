/*
 * Event for a network reader connection, built only through three factories that pair the reader
 * name with an event type. Opened and closed events carry INFO_NO_INFO, while connectionInfo uses
 * the type INFO and passes the caller's info type through.
 */
package com.assaabloy.mobilekeys.api.network;

import app.secure.ConnectionEvent;
import com.assaabloy.mobilekeys.api.ReaderConnectionEventType;
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/** An event of a network reader connection; the name tells which reader. */
public class NetworkConnectionEvent extends ConnectionEvent {

    private final String name;

    /**
     * Private so every event goes through a factory and gets that factory's fixed event type.
     */
    private NetworkConnectionEvent(String name, ReaderConnectionEventType eventType,
                                   ReaderConnectionInfoType infoType) {
        super(eventType, infoType);
        this.name = name;
    }

    public static NetworkConnectionEvent connectionOpened(String name) {
        return new NetworkConnectionEvent(name, ReaderConnectionEventType.OPENED, ReaderConnectionInfoType.INFO_NO_INFO);
    }

    public static NetworkConnectionEvent connectionClosed(String name) {
        return new NetworkConnectionEvent(name, ReaderConnectionEventType.CLOSED, ReaderConnectionInfoType.INFO_NO_INFO);
    }

    public static NetworkConnectionEvent connectionInfo(String name, ReaderConnectionInfoType infoType) {
        return new NetworkConnectionEvent(name, ReaderConnectionEventType.INFO, infoType);
    }

    public String getName() {
        return name;
    }
}
