package com.assaabloy.mobilekeys.api;

/** Told when the keys or the endpoint info held on the phone change. */
public interface MobileKeysListener {

    /** @param changes 1 when the endpoint info changed, 2 when the keys changed, 3 when both did */
    void onMobileKeysChanged(int changes);
}
