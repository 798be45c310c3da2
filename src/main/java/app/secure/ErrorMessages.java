package app.secure;

/** Builds the message text of an error for reports. */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    /** The exception's own message, else the first message found along its causes, else its class name. */
    public static String messageOf(Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t.getMessage() != null) {
                return t.getMessage();
            }
        }
        return error.getClass().getSimpleName();
    }
}
