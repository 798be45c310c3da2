package app.secure;

/** The user that analytics events are reported for. */
public interface UserProfile {
    String getUserId();
}
