package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.Closeable;

/** A session in which a reader's command APDUs are answered by the applet. */
public interface ReaderSession extends Closeable {

    ApduResult process(ApduCommand command);

    boolean isSessionOpen();

    @Override
    void close();
}
