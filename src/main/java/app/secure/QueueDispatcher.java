/*
 * Keeps four one-shot timers on a task scheduler, each reporting its own timeout cause. setup must
 * come first: until it sets a scheduler, starting and stopping do nothing. Each timer is its own
 * Runnable, so cancelling it by identity removes only that timer's pending post.
 */
package app.secure;

/**
 * The four timers of a reader session (connection, disconnection, APDU and APDU fragment). Each send
 * starts its timer afresh, each flush stops it; a timer that runs out tells the listener its cause.
 */
public class QueueDispatcher {

    public interface Listener<T> {
        void onTransmissionFailed(T cause, long elapsedMillis);
    }

    private final Timer connectionTimer = new Timer(TimeoutCause.CONNECTION);
    private final Timer disconnectionTimer = new Timer(TimeoutCause.DISCONNECTION);
    private final Timer apduTimer = new Timer(TimeoutCause.APDU);
    private final Timer fragmentTimer = new Timer(TimeoutCause.APDU_FRAGMENT);

    private TaskScheduler scheduler;
    private Listener<TimeoutCause> listener;

    /**
     * Pending timers are stopped on the old scheduler before it is replaced, so none fire after
     * the switch. The new timeouts take effect on the next start.
     */
    public void setup(TaskScheduler scheduler, Listener<TimeoutCause> listener, int connectionTimeout,
                      int disconnectionTimeout, int apduTimeout, int apduFragmentTimeout) {
        stopAllTimers();
        this.scheduler = scheduler;
        this.listener = listener;
        connectionTimer.timeout = connectionTimeout;
        disconnectionTimer.timeout = disconnectionTimeout;
        apduTimer.timeout = apduTimeout;
        fragmentTimer.timeout = apduFragmentTimeout;
    }

    public void startConnectionTimer() {
        connectionTimer.start();
    }

    public void startDisconnectionTimer() {
        disconnectionTimer.start();
    }

    public void startApduTimer() {
        apduTimer.start();
    }

    public void startFragmentTimer() {
        fragmentTimer.start();
    }

    public void stopConnectionTimer() {
        connectionTimer.stop();
    }

    public void stopDisconnectionTimer() {
        disconnectionTimer.stop();
    }

    public void stopApduTimer() {
        apduTimer.stop();
    }

    public void stopFragmentTimer() {
        fragmentTimer.stop();
    }

    public void stopAllTimers() {
        connectionTimer.stop();
        disconnectionTimer.stop();
        apduTimer.stop();
        fragmentTimer.stop();
    }

    private final class Timer implements Runnable {
        private final TimeoutCause cause;
        private long timeout;

        Timer(TimeoutCause cause) {
            this.cause = cause;
        }

        /**
         * The pending post is cancelled before a new one, so calling start twice restarts the
         * countdown and leaves a single post.
         */
        void start() {
            if (scheduler != null) {
                scheduler.cancel(this);
                scheduler.postDelayed(this, timeout);
            }
        }

        void stop() {
            if (scheduler != null) {
                scheduler.cancel(this);
            }
        }

        /**
         * Reports the configured timeout as the elapsed time, since a timer fires only once that
         * time has passed.
         */
        @Override
        public void run() {
            if (listener != null) {
                listener.onTransmissionFailed(cause, timeout);
            }
        }
    }
}
