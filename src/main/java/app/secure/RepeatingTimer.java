package app.secure;

/**
 * A repeating timer on a {@link TaskScheduler}: once scheduled, calls the callback every interval until cancelled.
 */
public class RepeatingTimer<T> {
    private final TaskScheduler scheduler;
    private final Callback<T> callback;
    private final long intervalMillis;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            scheduler.postDelayed(this, intervalMillis);
            callback.onComplete(null);
        }
    };

    public RepeatingTimer(TaskScheduler scheduler, Callback<T> callback, long intervalMillis) {
        this.scheduler = scheduler;
        this.callback = callback;
        this.intervalMillis = intervalMillis;
    }

    /** (Re)starts the timer: the first call comes one interval from now. */
    public void schedule() {
        scheduler.cancel(tick);
        scheduler.postDelayed(tick, intervalMillis);
    }

    public void cancel() {
        scheduler.cancel(tick);
    }
}
