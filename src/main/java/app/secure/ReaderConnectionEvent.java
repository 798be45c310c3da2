/*
 * Carries one change in a reader connection as an immutable value built only through three
 * factories, each fixing which fields are filled: an opened event has the reader and opening type,
 * a closed one takes its type and status from the opening result it keeps, and a failed one has
 * type and status but no result.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

/** Published when a connection to a reader opens, closes with a result, or fails. */
public final class ReaderConnectionEvent {

    public enum Kind {
        OPENED,
        CLOSED,
        FAILED
    }

    private final Kind kind;
    private final Reader reader;
    private final OpeningType openingType;
    private final OpeningStatus status;
    private final OpeningResult result;

    /**
     * Private so that the kind and the null fields always match one of the three factory shapes.
     */
    private ReaderConnectionEvent(Kind kind, Reader reader, OpeningType openingType, OpeningStatus status,
                                  OpeningResult result) {
        this.kind = kind;
        this.reader = reader;
        this.openingType = openingType;
        this.status = status;
        this.result = result;
    }

    public static ReaderConnectionEvent ofOpened(Reader reader, OpeningType openingType) {
        return new ReaderConnectionEvent(Kind.OPENED, reader, openingType, null, null);
    }

    public static ReaderConnectionEvent ofClosed(Reader reader, OpeningResult result) {
        // The result must not be null here, since its opening type and status are read before the
        // event is built.
        return new ReaderConnectionEvent(Kind.CLOSED, reader, result.getOpeningType(), result.getStatus(), result);
    }

    public static ReaderConnectionEvent ofFailed(Reader reader, OpeningType openingType, OpeningStatus status) {
        return new ReaderConnectionEvent(Kind.FAILED, reader, openingType, status, null);
    }

    public Kind getKind() {
        return kind;
    }

    public Reader getReader() {
        return reader;
    }

    public OpeningType getOpeningType() {
        return openingType;
    }

    /** The status of a closed or failed connection, null for an opened one. */
    public OpeningStatus getStatus() {
        return status;
    }

    /** The result of a closed connection, null otherwise. */
    public OpeningResult getResult() {
        return result;
    }
}
