package app.secure;

/** What the library's own services take from the {@link com.assaabloy.mobilekeys.api.MobileKeys} that it hands out. */
public interface MobileKeysImpl {

    /** The lease that one HCE service at a time holds on the secure element. */
    ResourceLease getLock();

    ChannelListener channelListener();

    ConnectionLimiter connectionLimiter();
}
