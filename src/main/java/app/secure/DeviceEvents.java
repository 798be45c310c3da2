package app.secure;

/** Told when a reader is first seen, seen again, or not seen for too long. */
public interface DeviceEvents {
    void onReaderAppeared(ScanDevice device);

    void onReaderUpdated(ScanDevice device);

    void onReaderDisappeared(ScanDevice device);
}
