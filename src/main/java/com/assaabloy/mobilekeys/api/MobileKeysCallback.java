package com.assaabloy.mobilekeys.api;

/** Receives the end of an asynchronous transaction. */
public interface MobileKeysCallback {

    void handleMobileKeysTransactionCompleted();

    void handleMobileKeysTransactionFailed(MobileKeysException exception);
}
