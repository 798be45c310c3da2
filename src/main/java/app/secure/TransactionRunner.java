package app.secure;

import java.util.concurrent.Executor;

public class TransactionRunner implements Runnable {
    private final Executor executor;
    private TransactionProvider provider;

    private boolean executed = false;

    public TransactionRunner(TransactionProvider provider, Executor executor) {
        this.provider = provider;
        this.executor = executor;
    }

    @Override
    public void run() {
        if (executed) {
            throw new IllegalStateException(KeyedDecoder.decodeTableKeyed("", '\u00ff', '\u00ac', '\u0002')); //$NON-NLS-1$
        }

        Switchable transaction = provider.fetchTransaction();
        executed = true;
        executor.execute(new OutcomeTask(transaction));

        provider = null;
    }

    public boolean isExecuted() {
        return executed;
    }
}
