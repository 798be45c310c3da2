package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import app.secure.ScanOutcome;

import java.util.List;

/**
 * Decides when to open a reader: while scanning runs and no opening is under way, the nearest reader that
 * supports the trigger's opening type is opened once its signal reaches the threshold it advertises for
 * that type. It is opened over the network when it can be, else over BLE.
 */
public class OpeningTriggerMediator {

    /** The decision taken for one reader that was seen. */
    public static final class Decision {
        private static final Decision NONE = new Decision(ScanOutcome.NONE, null);

        private final ScanOutcome outcome;
        private final OpeningTriggerAction action;

        Decision(ScanOutcome outcome, OpeningTriggerAction action) {
            this.outcome = outcome;
            this.action = action;
        }

        public ScanOutcome getOutcome() {
            return outcome;
        }

        public OpeningTriggerAction getAction() {
            return action;
        }
    }

    private final OpeningType openingType;
    private BleScanner scanner;
    private boolean running;
    private String openingAddress;

    public OpeningTriggerMediator(OpeningType openingType) {
        this.openingType = openingType;
    }

    /** Binds the trigger to the scanner whose readers it opens. */
    public void create(BleScanner scanner) {
        this.scanner = scanner;
    }

    public void destroy() {
        running = false;
        scanner = null;
        openingAddress = null;
    }

    /** Scanning has (re)started, which it does after each opening: any reader may be opened again. */
    public void start() {
        running = true;
        openingAddress = null;
    }

    /** Scanning has stopped. */
    public void stop() {
        running = false;
    }

    /** Readers that need a closer look came into range; a hook for triggers that care. */
    public void readersInRange() {
    }

    /** The last of those readers went out of range; a hook for triggers that care. */
    public void noReadersInRange() {
    }

    public Decision onScanReceivedInternal(Context context, Reader reader) {
        if (!running || scanner == null || openingAddress != null) {
            return Decision.NONE;
        }
        if (!reader.supportsOpeningType(openingType)
                || reader.rssi() < reader.info().getRssiConfiguration().threshold(openingType)) {
            return Decision.NONE;
        }
        List<Reader> readers = scanner.listReaders();
        if (readers.isEmpty() || !readers.get(0).address().equals(reader.address())) {
            return Decision.NONE;
        }
        openingAddress = reader.address();
        return new Decision(ScanOutcome.NETWORK, OpeningTriggerAction.openReader(reader, openingType));
    }

    /** The opening of the reader at the address has ended; others may be opened again. */
    public void sessionFinished(String readerAddress, OpeningStatus status, OpeningType type) {
        if (openingAddress != null && (readerAddress == null || openingAddress.equals(readerAddress))) {
            openingAddress = null;
        }
    }
}
