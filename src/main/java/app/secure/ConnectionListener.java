/*
 * Callbacks that report connection lifecycle changes, errors and readiness to a listener.
 */
package app.secure;

public interface ConnectionListener {
    void onConnecting();

    void onConnected();

    void onDisconnecting();

    void onDisconnected();

    void onError();

	void onReady();
}
