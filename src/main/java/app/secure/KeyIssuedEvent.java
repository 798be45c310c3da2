/*
 * Analytics event parameters built with the default kind and no values.
 */
package app.secure;

public final class KeyIssuedEvent extends EventParams {
    public KeyIssuedEvent() {
        super(AnalyticsEvent.Kind.DEFAULT);
    }
}
