/*
 * Declares the operations on a secure element connection: opening and closing it, exchanging APDUs
 * through select and send, which may throw IOException, uninstalling, and registering listeners.
 */
package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;

/** A connection to the secure element that holds the applet: open it, select, exchange APDUs, uninstall. */
public interface SecureElementConnection {

    /**
     * An ASYNCHRONOUS result means the uninstall ends later, which is why uninstall takes
     * AsynchronousUninstallParameters.
     */
    enum UninstallResult { OK, FAILED, ASYNCHRONOUS }

    void open();

    void close();

    boolean isConnectionOpen();

    ApduResult select(byte[] aid, boolean isFirst) throws IOException;

    ApduResult select(byte[] aid) throws IOException;

    String getName();

    UninstallResult uninstall(AsynchronousUninstallParameters parameters);

    boolean removeVault();

    ApduResult send(ApduCommand command) throws IOException;

    void registerListener(SecureElementListener listener);

    void unregisterListener(SecureElementListener listener);

    boolean requiresSelectAid();
}
