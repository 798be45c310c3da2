package app.secure;

/** Makes the payload of a session. */
public interface Producer {

    Payload createPayload();
}
