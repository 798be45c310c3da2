package app.secure;

/** A point that {@link ReflectionBootstrap} passes on its way; it keeps no state and does nothing. */
final class Checkpoint {

    private Checkpoint() {
    }

    static void run() {
    }
}
