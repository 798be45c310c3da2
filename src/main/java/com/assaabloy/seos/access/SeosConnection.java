/*
 * Opens applet sessions over one secure element connection. establishSession sends a SELECT of the
 * applet AID and, when the status word is 90 00, wraps the answer in an inner session that uses
 * the same connection. The session sends each command's APDU and hands the raw answer to the
 * command to read. reSelect repeats the SELECT and replaces the stored selection result. close
 * only clears the flag that isOpen reports.
 */
package com.assaabloy.seos.access;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.io.UncheckedIOException;

/** Opens sessions with the applet over a secure element connection. */
public class SeosConnection {

    private final SecureElementConnection connection;

    public SeosConnection(SecureElementConnection connection) {
        this.connection = connection;
    }

    /** Selects the applet and opens a session in which commands go to it. */
    public Session establishSession(SessionParameters parameters) throws IOException, SessionException {
        // A SessionException from a failed SELECT propagates before any session object is created.
        return new AppletSession(select());
    }

    private SelectionResult select() throws IOException, SessionException {
        // SELECT by AID with Le 256, so the applet can return its whole selection answer.
        ApduResult response = connection.send(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()));
        // Any status other than 90 00, including 61 xx, counts as a failed selection.
        if (!StatusWord.NO_ERROR.equals(response.status())) {
            throw new SessionException("Applet selection failed: " + response.status());
        }
        return new SelectionResult(response);
    }

    private final class AppletSession implements Session {

        private SelectionResult selection;
        private boolean open = true;

        AppletSession(SelectionResult selection) {
            this.selection = selection;
        }

        @Override
        public <T> CommandResult<T> execute(Command<T> command) {
            try {
                // IOException is wrapped as UncheckedIOException because execute in the Session
                // interface declares no checked exception.
                return command.result(connection.send(command.apdu()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void reSelect(SessionParameters sessionParameters) throws SessionException {
            try {
                // If select throws, the previous selection result is kept, because the field is
                // assigned only after select returns.
                selection = select();
            } catch (IOException e) {
                // I/O errors become the checked SessionException that reSelect declares.
                throw new SessionException("Applet selection failed", e);
            }
        }

        @Override
        public SelectionResult selectionResult() {
            return selection;
        }

        @Override
        public void close() {
            open = false;
        }

        @Override
        public boolean isOpen() {
            return open;
        }
    }
}
