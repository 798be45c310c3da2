/*
 * Wraps a secure-element session so that each command, reselect and selection query first checks
 * that both this wrapper and the inner session are open, throwing an API session-closed error
 * otherwise. Closing the wrapper closes the inner session and then the underlying connection. Once
 * closed, a wrapper never reopens.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.SessionBase;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionWrapper implements SessionBase, Session {
    private static final Logger logger = LoggerFactory.getLogger(SessionWrapper.class);
    private final SecureElementConnection connection;
    private final Session delegate;
    /**
     * Set only by the constructor and cleared once by close; nothing sets it back to true.
     */
    private boolean open;

    public SessionWrapper(SecureElementConnection connection, Session delegate) {
        this.connection = connection;
        this.delegate = delegate;
        this.open = true;
    }

    @Override
    public <T> CommandResult<T> execute(Command<T> command) {
        // The check throws before delegating, so no command reaches a closed inner session.
        ensureOpen();
        return this.delegate.execute(command);
    }

    @Override
    public void reSelect(SessionParameters sessionParameters) throws SessionException {
        ensureOpen();
        this.delegate.reSelect(sessionParameters);
    }

    @Override
    public SelectionResult selectionResult() {
        ensureOpen();
        return this.delegate.selectionResult();
    }

    @Override
    public void close() {
        // This guard makes close idempotent: a second call does nothing, so the connection is
        // closed at most once.
        if (this.open) {
            // The flag is cleared before the close steps run, so the wrapper reads as closed even
            // if a later step throws.
            this.open = false;
            this.delegate.close();
            this.connection.close();
        }
    }

    @Override
    public boolean isOpen() {
        return isSessionOpen();
    }

    @Override
    public boolean isSessionOpen() {
        // Both conditions must hold, because the inner session can close on its own while this
        // wrapper's flag is still true.
        return this.open && this.delegate.isOpen();
    }

    private void ensureOpen() {
        if (!isSessionOpen()) {
            throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
        }
    }
}
