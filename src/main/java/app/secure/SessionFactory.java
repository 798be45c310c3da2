package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionFactory implements SessionProvider {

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
    public Session createSession() {
        stateHolder.clearCache();
        keyChannel.onReady();
        return new CallbackOutcome(callback);
    }
}
