package com.assaabloy.mobilekeys.api.secureelement;

/** Told when what the secure element holds has changed. */
public interface SecureElementListener {

    void onSecureElementChange();
}
