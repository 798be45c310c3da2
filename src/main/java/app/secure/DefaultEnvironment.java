package app.secure;

public final class DefaultEnvironment extends EventParams
{
    public DefaultEnvironment()
    {
        super(AnalyticsEvent.Kind.DEFAULT);
    }
}
