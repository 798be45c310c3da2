package app.secure;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A reader's session with the applet: the applet is selected for a reader when the session opens, and each command
 * then goes to the secure element. Unless the caller controls the connection, closing the session closes it.
 */
public class ReaderSessionImpl implements ReaderSession {

    private final SecureElementConnection connection;
    private final boolean explicitConnectionControl;

    public ReaderSessionImpl(SecureElementConnection connection, byte[] selectAid, boolean explicitConnectionControl)
            throws IOException {
        this.connection = connection;
        this.explicitConnectionControl = explicitConnectionControl;
        connection.select(selectAid, true);
    }

    @Override
    public ApduResult process(ApduCommand command) {
        try {
            return connection.send(command);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean isSessionOpen() {
        return connection.isConnectionOpen();
    }

    @Override
    public void close() {
        if (!explicitConnectionControl && connection.isConnectionOpen()) {
            connection.close();
        }
    }
}
