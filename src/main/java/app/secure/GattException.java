/*
 * An unchecked GATT failure with a recoverable flag; the one-argument constructor marks it
 * recoverable.
 */
package app.secure;

public class GattException extends RuntimeException {

    private final boolean recoverable;

    public GattException(String message) {
        this(message, true);
    }

    public GattException(String message, boolean recoverable) {
        super(message);
        this.recoverable = recoverable;
    }

    public boolean isRecoverable() {
        return recoverable;
    }
}
