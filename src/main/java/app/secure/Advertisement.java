package app.secure;

import java.util.ArrayDeque;

/**
 * One advertisement seen by a scan: the advertiser's address, its corrected RSSI, the raw scan record and the
 * time it was seen (elapsed realtime, ms). Instances come from a small pool: {@link #create} takes one and
 * {@link #deliver()} hands it back once the scan result has been dispatched.
 */
public final class Advertisement {

    private static final int POOL_SIZE = 8;
    private static final ArrayDeque<Advertisement> POOL = new ArrayDeque<>();

    private String address;
    private int rssi;
    private byte[] data;
    private long timestampMs;

    private Advertisement() {
    }

    public static Advertisement create(String address, int rssi, byte[] data, long timestampMs) {
        Advertisement advertisement;
        synchronized (POOL) {
            advertisement = POOL.poll();
        }
        if (advertisement == null) {
            advertisement = new Advertisement();
        }
        advertisement.address = address;
        advertisement.rssi = rssi;
        advertisement.data = data != null ? data : new byte[0];
        advertisement.timestampMs = timestampMs;
        return advertisement;
    }

    public String address() {
        return address;
    }

    public int rssi() {
        return rssi;
    }

    public byte[] data() {
        return data;
    }

    public long timestampMs() {
        return timestampMs;
    }

    /** Returns this advertisement to the pool; it must not be used afterwards. */
    public void deliver() {
        address = null;
        data = null;
        synchronized (POOL) {
            if (POOL.size() < POOL_SIZE) {
                POOL.push(this);
            }
        }
    }
}
