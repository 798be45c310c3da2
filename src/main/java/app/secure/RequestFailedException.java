package app.secure;

/** A request could not reach the server. */
public class RequestFailedException extends Exception {

    public RequestFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
