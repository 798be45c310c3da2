/*
 * Carries one ProgressType to a progress callback as a step of a running transaction.
 */
package com.assaabloy.mobilekeys.api;

/** A step of a running transaction. */
public class ProgressEvent {

    private final ProgressType progressType;

    public ProgressEvent(ProgressType progressType) {
        this.progressType = progressType;
    }

    public ProgressType getProgressType() {
        return progressType;
    }
}
