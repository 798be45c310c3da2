package com.assaabloy.mobilekeys.api.ble;

import android.os.SystemClock;

import app.secure.ReaderResponse;
import app.secure.TimeoutCause;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The record of one opening over BLE: the action that started it, what happened (each entry prefixed with
 * the milliseconds since the start), the fragments that went each way and the status it ended with.
 */
public class BleSessionReport {

    private final OpeningTriggerAction action;
    private final long startRealtime = SystemClock.elapsedRealtime();
    private final List<String> events = new ArrayList<>();
    private int fragmentsReceived;
    private int fragmentsSent;
    private OpeningStatus openingStatus;
    private boolean closed;

    public BleSessionReport(OpeningTriggerAction action) {
        this.action = action;
    }

    public void logEvent(String event) {
        events.add((SystemClock.elapsedRealtime() - startRealtime) + " ms: " + event);
    }

    /** The link is up; the argument is the number of connection attempts still left. */
    public void onConnect(int attemptsLeft) {
        logEvent("Connected, attempts left " + attemptsLeft);
    }

    public void onDisconnect(SessionState state) {
        logEvent("Disconnected in state " + state);
    }

    public void fragmentReceived(byte[] fragment) {
        fragmentsReceived++;
    }

    public void sendingFragment(byte[] fragment) {
        fragmentsSent++;
    }

    public void onEotReceived(ReaderResponse response) {
        openingStatus = response.getStatus();
        logEvent("Result " + openingStatus);
    }

    public void onTimeout(TimeoutCause cause) {
        openingStatus = OpeningStatus.TIMED_OUT;
        logEvent("Timeout of " + cause);
    }

    public void onClose() {
        if (!closed) {
            closed = true;
            logEvent("Closed after " + fragmentsSent + " fragments sent, " + fragmentsReceived + " received");
        }
    }

    public void onClose(OpeningStatus status) {
        if (openingStatus == null) {
            openingStatus = status;
        }
        onClose();
    }

    public OpeningTriggerAction getAction() {
        return action;
    }

    /** The status the opening ended with, null while it has none. */
    public OpeningStatus getOpeningStatus() {
        return openingStatus;
    }

    public List<String> getEvents() {
        return Collections.unmodifiableList(events);
    }
}
