/*
 * Declares a no-argument, no-result operation that callers run through perform.
 */
package app.secure;

public interface Action {
    void perform();
}
