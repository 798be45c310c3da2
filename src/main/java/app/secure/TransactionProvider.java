package app.secure;

/** Does one step of a transaction and gives its outcome, which is released (reported) later. */
public interface TransactionProvider {

    Switchable fetchTransaction();
}
