package app.secure;

/** Whether this process has found the phone rooted; once found, it stays so. */
public final class DebugState {

    public static boolean enabled;

    private DebugState() {
    }

    public static void enable() {
        enabled = true;
    }
}
