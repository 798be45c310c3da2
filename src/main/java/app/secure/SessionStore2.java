package app.secure;

public interface SessionStore2 {
    SecretBundle getSessionData();

    boolean setSessionData(byte[][] data);

    void clearSessionData();
}
