/*
 * Analytics event parameters built with the default kind and no values.
 */
package app.secure;

public final class KeyUpdatedEvent extends EventParams {

  public KeyUpdatedEvent() {
    super(AnalyticsEvent.Kind.DEFAULT);
  }
}
