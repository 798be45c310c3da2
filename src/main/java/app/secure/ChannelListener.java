/*
 * Callback interface through which a channel reports readiness, messages with flags, status
 * changes, responses and alerts.
 */
package app.secure;

import org.jetbrains.annotations.NotNull;

public interface ChannelListener {
    void onReady();
    void onMessage(@NotNull String message, int flags);
    void onStatus(@NotNull AnalyticsEvent.Kind status);
    void onResponse(@NotNull AnalyticsEvent response);
    void onAlert(@NotNull String identifier);
}
