/*
 * Reports how each reader connection goes: its opening, then either its close with the result or
 * its failure with a status.
 */
package com.assaabloy.mobilekeys.api.ble;

/** Told how connections to readers go. */
public interface ReaderConnectionListener {
    void onReaderConnectionOpened(Reader reader, OpeningType openingType);

    void onReaderConnectionClosed(Reader reader, OpeningResult openingResult);

    void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus);
}
