package com.assaabloy.mobilekeys.api.session;

/** A session that knows whether it is still open. */
public interface SessionBase {

    boolean isSessionOpen();
}
