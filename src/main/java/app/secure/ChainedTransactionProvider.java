package app.secure;

import java.util.List;

public class ChainedTransactionProvider implements TransactionProvider {
    private final List<TransactionProvider> providers;

    public ChainedTransactionProvider(List<TransactionProvider> providers) {
        if (providers.isEmpty()) {
            throw new IllegalStateException(KeyedDecoder.decodeTableKeyed("", '\u0017', '\u00ab', '\u0002')); //$NON-NLS-1$
        }
        this.providers = providers;
    }

    @Override
    public Switchable fetchTransaction() {
        Switchable transaction = null;

        for (TransactionProvider provider : providers) {
            transaction = provider.fetchTransaction();

            if (!transaction.isEnabled()) {
                break;
            }
        }

        return transaction;
    }
}
