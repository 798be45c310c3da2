package app.secure;

/** Event: the server revoked a key. */
public final class ErrorCodes extends EventParams {

    public ErrorCodes() {
        super(AnalyticsEvent.Kind.DEFAULT);
    }
}
