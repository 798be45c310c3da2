package app.secure;

/** Takes transactions to run in the background. */
public interface EventSink {

    void submit(TransactionProvider transaction);

    /** Whether nothing is waiting to run. */
    boolean isReady();
}
