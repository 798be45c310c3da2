package app.secure;

public final class DefaultEventParams extends EventParams {
    public DefaultEventParams() {
        super(AnalyticsEvent.Kind.DEFAULT);
    }
}
