/*
 * Mutable public integers, starting at 49, 0, 1 and 2.
 */
package app.secure;

public class StateConstants {
    public static int seedValue = 49;
    public static int zeroValue = 0;
    public static int oneValue = 1;
    public static int twoValue = 2;
}
