package app.secure;

import android.os.Handler;
import android.os.Looper;

/** Runs the BLE work on the thread of a {@link Looper}. */
public class TaskExecutor implements BleHost {

    private final Handler handler;

    public TaskExecutor(Looper looper) {
        this.handler = new Handler(looper);
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    @Override
    public boolean isIdle() {
        return handler.getLooper().getQueue().isIdle();
    }

    @Override
    public boolean postNow(Runnable runnable) {
        return handler.post(runnable);
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delay) {
        return handler.postDelayed(runnable, delay);
    }

    @Override
    public boolean cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
        return true;
    }

    @Override
    public boolean contains(Runnable runnable) {
        return handler.hasCallbacks(runnable);
    }

    @Override
    public boolean postAtFront(Runnable runnable) {
        return handler.postAtFrontOfQueue(runnable);
    }

    /** Runs at once when called on the looper's thread, otherwise posts. */
    @Override
    public boolean execute(Runnable runnable) {
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
            return true;
        }
        return handler.post(runnable);
    }

    @Override
    public boolean enqueue(Runnable runnable) {
        return handler.post(runnable);
    }

    /** Reschedules: drops the pending posts of the runnable and posts it again after the delay. */
    @Override
    public boolean removeDelayed(Runnable runnable, long delay) {
        handler.removeCallbacks(runnable);
        return handler.postDelayed(runnable, delay);
    }

    @Override
    public boolean hasPending() {
        return !isIdle();
    }

    @Override
    public boolean isRunning() {
        return handler.getLooper().getThread().isAlive();
    }
}
