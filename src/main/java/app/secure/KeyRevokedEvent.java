package app.secure;

/** Event: the server revoked a key. */
public final class KeyRevokedEvent extends EventParams {

    public KeyRevokedEvent() {
        super(AnalyticsEvent.Kind.DEFAULT);
    }
}
