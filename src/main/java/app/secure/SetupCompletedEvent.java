/*
 * An analytics event of the default kind, with no parameters passed.
 */
package app.secure;

public final class SetupCompletedEvent extends EventParams
{
    public SetupCompletedEvent()
    {
        super(AnalyticsEvent.Kind.DEFAULT);
    }
}
