package com.assaabloy.mobilekeys.api.ble;

import java.util.List;

/** Scans for readers and opens them. */
public interface BleScanner {
    /** The readers in range, nearest first. */
    List<Reader> listReaders();

    ReaderConnectionListener getReaderConnectionListener();

    ScanConfiguration getScanConfiguration();

    /** Opens the reader over BLE. */
    void open(Reader reader, OpeningType openingType);

    /** Opens the reader over the network; falls back to BLE if asked to when that fails. */
    void openNetwork(Reader reader, OpeningType openingType, boolean orFallback);
}
