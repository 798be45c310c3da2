package app.secure;

/** A request could not reach the server. */
public class SessionException2 extends Exception {

    public SessionException2(String message, Throwable cause) {
        super(message, cause);
    }
}
