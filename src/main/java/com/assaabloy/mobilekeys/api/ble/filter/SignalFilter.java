package com.assaabloy.mobilekeys.api.ble.filter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/** Smooths the RSSI of a device: the mean of its last scans, as many as the window holds. */
public class SignalFilter {

    private final int windowSize;
    private final ArrayDeque<long[]> scans = new ArrayDeque<>();

    public SignalFilter(int windowSize) {
        if (windowSize < 1) {
            throw new IllegalArgumentException("Window size must be at least 1: " + windowSize);
        }
        this.windowSize = windowSize;
    }

    public void addScan(int rssi, long timestampMs) {
        scans.addLast(new long[]{rssi, timestampMs});
        while (scans.size() > windowSize) {
            scans.removeFirst();
        }
    }

    /** The mean RSSI of the scans in the window, Integer.MIN_VALUE before the first scan. */
    public int getRssi() {
        if (scans.isEmpty()) {
            return Integer.MIN_VALUE;
        }
        long sum = 0;
        for (long[] scan : scans) {
            sum += scan[0];
        }
        return (int) Math.round((double) sum / scans.size());
    }

    /** The RSSI of the last scan, Integer.MIN_VALUE before the first scan. */
    public int getRawRssi() {
        return scans.isEmpty() ? Integer.MIN_VALUE : (int) scans.getLast()[0];
    }

    public long getLastScanTimeStamp() {
        return scans.isEmpty() ? 0L : scans.getLast()[1];
    }

    /** The times of the scans in the window, oldest first. */
    public Collection<Long> getScanHistory() {
        Collection<Long> history = new ArrayList<>(scans.size());
        for (Iterator<long[]> it = scans.iterator(); it.hasNext(); ) {
            history.add(it.next()[1]);
        }
        return history;
    }
}
