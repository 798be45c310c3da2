package app.secure;

/**
 * A control request to the reader: a header byte and an optional payload, sent as one control fragment
 * (see {@link Fragmenter#fragmentRequest}). It answers a received control message with that message's code.
 */
public class FragmentRequest {

    private final byte header;
    private byte[] payload;

    /** A request answering the given control message, whose first byte is its code. */
    public FragmentRequest(byte[] answered) {
        this.header = answered != null && answered.length > 0 ? answered[0] : 0;
    }

    /** Sets the payload that goes with the request. */
    public FragmentRequest send(byte[] payload) {
        this.payload = payload;
        return this;
    }

    public byte getHeader() {
        return header;
    }

    public byte[] getPayload() {
        return payload;
    }
}
