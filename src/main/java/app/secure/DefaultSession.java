package app.secure;

public final class DefaultSession extends EventParams {

  public DefaultSession() {
    super(AnalyticsEvent.Kind.DEFAULT);
  }
}
