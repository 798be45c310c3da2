/*
 * Maps a non-null iterable of analytics events to a non-null iterable of events.
 */
package app.secure;

import org.jetbrains.annotations.NotNull;

public interface CommandTransformer {
  @NotNull
  Iterable<AnalyticsEvent> transform(@NotNull Iterable<? extends AnalyticsEvent> events);
}
