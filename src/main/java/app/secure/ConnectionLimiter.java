package app.secure;

/**
 * Lets one owner at a time hold the phone's reader connection, so that the central and the peripheral
 * mode never talk to two readers at once.
 */
public class ConnectionLimiter {

    private Object owner;

    /** Takes the connection for the owner; true if it was free or the owner holds it already. */
    public synchronized boolean tryAcquire(Object owner) {
        if (this.owner == null || this.owner.equals(owner)) {
            this.owner = owner;
            return true;
        }
        return false;
    }

    /** Frees the connection if the owner holds it. */
    public synchronized void release(Object owner) {
        if (this.owner != null && this.owner.equals(owner)) {
            this.owner = null;
        }
    }
}
