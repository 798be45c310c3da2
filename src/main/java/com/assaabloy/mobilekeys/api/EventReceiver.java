package com.assaabloy.mobilekeys.api;

/** Receives the events published to it. */
public interface EventReceiver {
    void onEvent(Object event);
}
