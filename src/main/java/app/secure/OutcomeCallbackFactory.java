/*
 * Supplies a transaction outcome bound to the given callback, after first running a readback sync
 * over the host's keys.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

public class OutcomeCallbackFactory implements TransactionProvider {
    private final SeosSessionHost sessionHost;
    private final MobileKeysCallback callback;

    public OutcomeCallbackFactory(SeosSessionHost sessionHost, MobileKeysCallback callback) {
        this.sessionHost = sessionHost;
        this.callback = callback;
    }

    @Override
    public Switchable fetchTransaction() {
        // The sync runs on the calling thread, so fetchTransaction blocks until it finishes, and
        // any sync failure is only logged, never thrown here.
        new ReadbackSynchronizer(this.sessionHost).syncReadbacks();
        return new CallbackOutcome(this.callback);
    }
}
