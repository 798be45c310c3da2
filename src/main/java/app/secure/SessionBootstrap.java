package app.secure;

/**
 * The class on which {@link SecureChannel#connect} looks up, by a hidden name, the static method that starts the
 * applet's session. That name is not decoded here, so the lookup finds nothing.
 */
public final class SessionBootstrap {

    private SessionBootstrap() {
    }
}
