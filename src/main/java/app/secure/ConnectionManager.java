package app.secure;

/** Makes the session that carries a reader's APDU exchange over a BLE link. */
public class ConnectionManager {

    private final boolean phoneSpeaksFirst;

    /** @param phoneSpeaksFirst whether the phone sends the applet's first message before the reader speaks */
    public ConnectionManager(boolean phoneSpeaksFirst) {
        this.phoneSpeaksFirst = phoneSpeaksFirst;
    }

    /** A session for one link, passing the reader's APDUs to a fresh instance of the transceiver. */
    public TransferSession createSession(Config config, Channel channel, TaskScheduler scheduler, Transceiver transceiver) {
        if (phoneSpeaksFirst) {
            return new NoOpTransport(channel, new Fragmenter(), transceiver, scheduler, config,
                    new FragmentAssembler(), new FragmentQueue(), new QueueDispatcher()) {
                @Override
                public boolean sendsFirst() {
                    return true;
                }
            };
        }
        return new NoOpTransport(channel, new Fragmenter(), transceiver, scheduler, config,
                new FragmentAssembler(), new FragmentQueue(), new QueueDispatcher());
    }
}
