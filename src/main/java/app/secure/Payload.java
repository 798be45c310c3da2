package app.secure;

/** What a session hands on. */
public interface Payload {
}
