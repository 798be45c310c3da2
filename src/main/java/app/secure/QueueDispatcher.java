package app.secure;

/**
 * The four timers of a reader session (connection, disconnection, APDU and APDU fragment). Each send
 * starts its timer afresh, each flush stops it; a timer that runs out tells the listener its cause.
 */
public class QueueDispatcher {

    public interface Listener<T> {
        void onTransmissionFailed(T cause, long elapsedMillis);
    }

    private final Timer first = new Timer(TimeoutCause.CONNECTION);
    private final Timer second = new Timer(TimeoutCause.DISCONNECTION);
    private final Timer third = new Timer(TimeoutCause.APDU);
    private final Timer fourth = new Timer(TimeoutCause.APDU_FRAGMENT);

    private TaskScheduler scheduler;
    private Listener<TimeoutCause> listener;

    public void setup(TaskScheduler scheduler, Listener<TimeoutCause> listener, int connectionTimeout,
                      int disconnectionTimeout, int apduTimeout, int apduFragmentTimeout) {
        flushAll();
        this.scheduler = scheduler;
        this.listener = listener;
        first.timeout = connectionTimeout;
        second.timeout = disconnectionTimeout;
        third.timeout = apduTimeout;
        fourth.timeout = apduFragmentTimeout;
    }

    public void sendFirst() {
        first.start();
    }

    public void sendSecond() {
        second.start();
    }

    public void sendThird() {
        third.start();
    }

    public void sendFourth() {
        fourth.start();
    }

    public void flushFirst() {
        first.stop();
    }

    public void flushSecond() {
        second.stop();
    }

    public void flushThird() {
        third.stop();
    }

    public void flushFourth() {
        fourth.stop();
    }

    public void flushAll() {
        first.stop();
        second.stop();
        third.stop();
        fourth.stop();
    }

    private final class Timer implements Runnable {
        private final TimeoutCause cause;
        private long timeout;

        Timer(TimeoutCause cause) {
            this.cause = cause;
        }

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

        @Override
        public void run() {
            if (listener != null) {
                listener.onTransmissionFailed(cause, timeout);
            }
        }
    }
}
