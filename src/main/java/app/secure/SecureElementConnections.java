/*
 * Static factory for secure element connections, each built from an applet file system, which
 * wraps an applet manager and a key buffer, plus a session store.
 */
package app.secure;

public final class SecureElementConnections {
    private SecureElementConnections() {
    }

    public static com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection createConnection() {
        // Every call constructs fresh instances, so no two returned connections share objects
        // created here.
        return new AppletConnection(new AppletFileSystem(new AppletManagerImpl(), new KeyBuffer()), new SessionStoreImpl());
    }

    public static com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection createConnectionFor(final String publicKey) {
        return new AppletConnection(new AppletFileSystem(new AppletManagerImpl(), new KeyBuffer()), new SessionStoreImpl());
    }
}
