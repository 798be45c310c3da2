/*
 * Manages one device link on top of a transceiver created from the profile. open binds the device,
 * configures the timeout dispatcher with the four configured timeouts and may queue the
 * transceiver's connect bytes. receive parses each incoming fragment and feeds non-final ones to
 * the assembler; when a chunk is complete, it transmits the chunk and queues the reply as outgoing
 * fragments, which the link then pulls through takeNextFragment. A final fragment or a timeout
 * ends the exchange. Subclasses supply per-fragment handling, the lost-session path, transaction
 * end and state reset.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDeviceSession implements TransferSession, QueueDispatcher.Listener<TimeoutCause> {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractDeviceSession.class);

    private final Transceiver profile;

    private final TaskScheduler timer;

    private final Config config;

    private final Channel channel;

    private final Fragmenter fragmenter;

    private final FragmentAssembler fragmentAssembler;

    private final FragmentQueue fragmentQueue;

    private final QueueDispatcher timers;

    /**
     * Replaced with a fresh instance from the profile on each successful first open, and null
     * before that, so receive, close and onTransmissionFailed need open to have run.
     */
    private Transceiver transceiver;

    private Device device;

    /**
     * Read from the config at open; while false, setMtu ignores reported values and the fragmenter
     * keeps its current MTU.
     */
    private boolean mtuNegotiated = false;

    public AbstractDeviceSession(Channel channel, Fragmenter fragmenter, Transceiver profile,
                                 TaskScheduler timer, Config config,
                                 FragmentAssembler fragmentAssembler, FragmentQueue fragmentQueue, QueueDispatcher timers) {
        this.channel = channel;
        this.fragmenter = fragmenter;
        this.profile = profile;
        this.timer = timer;
        this.config = config;
        this.fragmentAssembler = fragmentAssembler;
        this.fragmentQueue = fragmentQueue;
        this.timers = timers;
    }

    public abstract void handleFragment(Fragment fragment);

    public abstract void finishTransaction();

    public abstract void sendChunk(byte[] payload, byte[] chunk);

    public abstract void resetState();

    @Override
    public boolean open(Device device) {
        device.address();

        // A new session starts only when none is open. An already open session still accepts the
        // same device address while fragments remain queued, so pending data can continue; any
        // other case returns false.
        if (!isSessionOpen()) {
            this.device = device;
            this.mtuNegotiated = getConfig().shouldNegotiateMtu();
            timers.setup(
                    timer,
                    this,
                    getConfig().getConnectionTimeout(),
                    getConfig().getDisconnectionTimeout(),
                    getConfig().getApduTimeout(),
                    getConfig().getApduFragmentTimeout()
            );
            transceiver = profile.newInstance();
            timers.startConnectionTimer();
            // When the session speaks first, the connect bytes are fragmented and queued before
            // anything arrives from the peer.
            if (sendsFirst()) {
                byte[] data = transceiver.connect();
                fragmentQueue.enqueue(data, getFragmenter());
            }
            return true;
        } else if (this.device != null && this.device.address().equals(device.address()) && fragmentQueue.hasFragments()) {
            return true;
        }
        return false;
    }

    @Override
    public void receive(byte[] data) {
        // Data arriving after the session was lost is dropped; if the session was never opened,
        // connect is called and processing continues.
        if (!transceiver.isSessionOpen()) {
            if (transceiver.isSessionLost()) {
                HexUtils.toHex(data);
                return;
            } else {
                transceiver.connect();
            }
        }

        HexUtils.toHex(data);

        channel.onFragmentReceived(data);

        // The fragment timer is restarted only while more fragments of a chunk are expected, so it
        // measures the gap between consecutive fragments.
        getTimers().stopFragmentTimer();

        final Fragment fragment = getFragmenter().parseFragment(data);
        if (fragment.isFinal()) {
            getTimers().stopApduTimer();
            // Answer the final fragment with the configured end-of-transmission payload
            FragmentRequest fragmentRequest = new FragmentRequest(fragment.getSequence());
            fragmentRequest.send(getConfig().getEotPayload());
            finishTransaction();
            // Clearing the device means a later open is no longer accepted just because fragments
            // are pending for this address.
            device = null;
            channel.onDataReceived(fragment.getSequence());
        } else {
            fragmentAssembler.addFragment(fragment);

            if (fragmentAssembler.isComplete()) {
                getTimers().stopApduTimer();
                sendNextFragment();
            } else {
                getTimers().startFragmentTimer();
            }
        }
    }

    /**
     * If transmitting marks the session lost, the chunk and the transceiver output go to the
     * subclass's sendChunk and nothing is queued.
     */
    private void sendNextFragment() {
        byte[] chunk = fragmentAssembler.nextChunk();
        byte[] data = transceiver.transmit(chunk);

        if (transceiver.isSessionLost()) {
            sendChunk(chunk, data);
            return;
        }

        fragmentQueue.enqueue(data, getFragmenter());
    }

    @Override
    public byte[] takeNextFragment() {
        if (hasFragmentsToSend()) {
            // Read before the dequeue, so the disconnection timer is stopped according to the
            // queue contents before this fragment was taken.
            boolean hasSession = fragmentQueue.hasFragments();
            Fragment fragment = fragmentQueue.nextFragment();
            handleFragment(fragment);
            if(hasSession) getTimers().stopDisconnectionTimer();
            byte[] data = fragment.getData();
            channel.onFragmentSending(data);
            return data;
        }
        // Null means the queue is idle and there is nothing to send.
        return null;
    }

    @Override
    public boolean isSessionOpen() {
        if (transceiver != null && transceiver.isSessionOpen()) {
            return true;
        }
        return false;
    }

    @Override
    public void close() {
        timers.stopAllTimers();
        transceiver.close();
        fragmentAssembler.reset();
        fragmentQueue.reset();
        device = null;
        timers.stopConnectionTimer();
    }

    @Override
    public boolean hasFragmentsToSend() {
        if (!fragmentQueue.isIdle()) return true;
        return false;
    }

    @Override
    public void restartDisconnectionTimer() {
        timers.startDisconnectionTimer();
    }

    @Override
    public void onTransmissionFailed(TimeoutCause cause, long elapsedMillis) {
        // Stops every timer, lets the subclass reset, reports the cause and elapsed time to the
        // channel, then closes the transceiver.
        timers.stopAllTimers();
        resetState();
        channel.onTimeout(cause, elapsedMillis);
        transceiver.close();
    }

    @Override
    public void setMtu(int mtu) {
        // The fragmenter rejects values outside 23 to 517 with IllegalArgumentException. For
        // example, an MTU of 185 gives a maximum payload of 182 bytes and 181 data bytes per
        // fragment.
        if (mtuNegotiated) fragmenter.setMtu(mtu);
    }

    public Transceiver getTransceiver() {
        return transceiver;
    }

    public Config getConfig() {
        return config;
    }

    public QueueDispatcher getTimers() {
        return timers;
    }

    public Channel getListener() {
        return channel;
    }

    public FragmentQueue getFragmentQueue() {
        return fragmentQueue;
    }

    public Fragmenter getFragmenter() {
        return fragmenter;
    }

}
