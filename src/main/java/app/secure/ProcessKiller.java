/*
 * Kills the app's own process through the Android process API; static fields feed a check that may
 * change them first.
 */
package app.secure;

public final class ProcessKiller {
    public static int mode = 96;
    public static int flag = 0;
    public static int counter = 1;
    public static int divisor = 2;

    private ProcessKiller() {
    }

    /** Terminates the current process. */
    public static void killSelf() {
        int pid = android.os.Process.myPid();
        // With the initial values, (96+1)*96 % 2 is 0, which equals flag, so the fields stay
        // unchanged.
        if ((mode + counter) * mode % divisor != flag) {
            mode = getStateCode();
            flag = 1;
        }
        // Since this kills its own pid, the call is not expected to return.
        android.os.Process.killProcess(pid);
    }

    public static int getStateCode() {
        return 18;
    }
}
