/*
 * Declares a scheduler contract for posting, delaying, cancelling and checking Runnable tasks and
 * for querying the scheduler's state, with every method returning a boolean.
 */
package app.secure;

public interface TaskScheduler {

    boolean isIdle();

    boolean postNow(Runnable runnable);

    boolean postDelayed(Runnable runnable, long delay);

    boolean cancel(Runnable runnable);

    boolean contains(Runnable runnable);

    boolean postAtFront(Runnable runnable);

    boolean execute(Runnable runnable);

    boolean enqueue(Runnable runnable);

    boolean removeDelayed(Runnable runnable, long delay);

    boolean hasPending();

    boolean isRunning();
}
