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
        if ((mode + counter) * mode % divisor != flag) {
            int a = 3;
            int b = 9;
            int mode2 = (a - b) * 3;
            mode = getStateCode();
            flag = 1;
        }
        android.os.Process.killProcess(pid);
    }

    public static int getStateCode() {
        return 18;
    }
}
