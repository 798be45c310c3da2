package app.secure;

import com.assaabloy.mobilekeys.api.ReaderConnectionEventType;
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/** An event of a reader connection that the reader sessions publish: what happened, with its info. */
public abstract class ConnectionEvent {

    private final ReaderConnectionEventType eventType;
    private final ReaderConnectionInfoType infoType;

    protected ConnectionEvent(ReaderConnectionEventType eventType, ReaderConnectionInfoType infoType) {
        this.eventType = eventType;
        this.infoType = infoType;
    }

    public ReaderConnectionEventType getEventType() {
        return eventType;
    }

    public ReaderConnectionInfoType getInfoType() {
        return infoType;
    }
}
