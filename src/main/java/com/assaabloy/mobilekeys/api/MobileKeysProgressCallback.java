package com.assaabloy.mobilekeys.api;

/** A {@link MobileKeysCallback} that is also told how a transaction goes along. */
public interface MobileKeysProgressCallback extends MobileKeysCallback {

    void handleMobileKeysTransactionProgress(ProgressEvent event);
}
