/*
 * Serves transactions and reader sessions for the Mobile Keys API. Each fetch resets stored state,
 * tells the key channel it is ready, then wraps the shared callback in a fresh outcome.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.session.ReaderSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionFactory implements TransactionProvider {

    private static final Logger LOG = LoggerFactory.getLogger(SessionFactory.class);

    private final MobileKeysCallback callback;
    private final ChannelListener keyChannel;
    private final SettingsStore stateHolder;

    public SessionFactory(MobileKeysCallback callback, ChannelListener keyChannel, SettingsStore stateHolder) {
        this.callback = callback;
        this.keyChannel = keyChannel;
        this.stateHolder = stateHolder;
    }

    @Override
    public Switchable fetchTransaction() {
        // The cache is cleared before the channel is signalled, so the listener starts from
        // emptied state.
        stateHolder.clearCache();
        keyChannel.onReady();
        return new CallbackOutcome(callback);
    }

    /** Creates the reader session through which a reader's commands reach the applet. */
    public static ReaderSession create(MobileKeys mobileKeys, SecureSession callbacks) {
        // Each call builds a new session; no instance is cached or shared.
        return new SecureReaderSession(mobileKeys, callbacks);
    }
}
