package app.secure;

public final class DefaultSession extends EventParams {

  public DefaultSession() {
    super(AppConfig.ProtocolKind.DEFAULT);
  }
}
