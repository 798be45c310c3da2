/*
 * Stores, reads back and clears the data of a session.
 */
package app.secure;

public interface SessionStore {
    SecretBundle getSessionData();

    boolean setSessionData(byte[][] data);

    void clearSessionData();
}
