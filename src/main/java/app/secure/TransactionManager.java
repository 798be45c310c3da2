package app.secure;

import javacard.framework.JCSystem;

/** The card's transaction, as the runtime keeps it. */
public final class TransactionManager {

    private TransactionManager() {
    }

    public static byte getTransactionDepth() {
        return JCSystem.getTransactionDepth();
    }

    public static void abortTransaction() {
        JCSystem.abortTransaction();
    }
}
