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

    private final FragmentQueue crypto;

    private final QueueDispatcher scheduler;

    private Transceiver state;

    private Device device;

    private boolean mtuNegotiated = false;

    public AbstractDeviceSession(Channel channel, Fragmenter fragmenter, Transceiver profile,
                                 TaskScheduler timer, Config config,
                                 FragmentAssembler fragmentAssembler, FragmentQueue crypto, QueueDispatcher scheduler) {
        this.channel = channel;
        this.fragmenter = fragmenter;
        this.profile = profile;
        this.timer = timer;
        this.config = config;
        this.fragmentAssembler = fragmentAssembler;
        this.crypto = crypto;
        this.scheduler = scheduler;
    }

    public abstract void handleFragment(Fragment fragment);

    public abstract void finishTransaction();

    public abstract void sendChunk(byte[] payload, byte[] chunk);

    public abstract void resetState();

    @Override
    public boolean isPairedWith(Device device) {
        device.address();

        if (!isAdvertising()) {
            this.device = device;
            this.mtuNegotiated = getConfig().shouldNegotiateMtu();
            scheduler.setup(
                    timer,
                    this,
                    getConfig().getConnectionTimeout(),
                    getConfig().getDisconnectionTimeout(),
                    getConfig().getApduTimeout(),
                    getConfig().getApduFragmentTimeout()
            );
            state = profile.newInstance();
            scheduler.sendFirst();
            if (isLocked()) {
                byte[] data = state.connect();
                crypto.enqueue(data, getFragmenter());
            }
            return true;
        } else if (this.device != null && this.device.address().equals(device.address()) && crypto.hasFragments()) {
            return true;
        }
        return false;
    }

    @Override
    public void setSessionKey(byte[] data) {
        if (!state.isSessionOpen()) {
            if (state.isSessionLost()) {
                HexUtils.toHex(data);
                return;
            } else {
                state.connect();
            }
        }

        HexUtils.toHex(data);

        channel.onFragmentReceived(data);

        getScheduler().flushFourth();

        final Fragment fragment = getFragmenter().parseFragment(data);
        if (fragment.isFinal()) {
            getScheduler().flushThird();
            // Answer the final fragment with the configured end-of-transmission payload
            FragmentRequest fragmentRequest = new FragmentRequest(fragment.getSequence());
            fragmentRequest.send(getConfig().getEotPayload());
            finishTransaction();
            device = null;
            channel.onDataReceived(fragment.getSequence());
        } else {
            fragmentAssembler.addFragment(fragment);

            if (fragmentAssembler.isComplete()) {
                getScheduler().flushThird();
                sendNextFragment();
            } else {
                getScheduler().sendFourth();
            }
        }
    }

    private void sendNextFragment() {
        byte[] chunk = fragmentAssembler.nextChunk();
        byte[] data = state.transmit(chunk);

        if (state.isSessionLost()) {
            sendChunk(chunk, data);
            return;
        }

        crypto.enqueue(data, getFragmenter());
    }

    @Override
    public byte[] getSessionKey() {
        if (isEnabled()) {
            boolean hasSession = crypto.hasFragments();
            Fragment fragment = crypto.nextFragment();
            handleFragment(fragment);
            if(hasSession) getScheduler().flushSecond();
            byte[] data = fragment.getData();
            channel.onFragmentSending(data);
            return data;
        }
        return null;
    }

    @Override
    public boolean isAdvertising() {
        if (state != null && state.isSessionOpen()) {
            return true;
        }
        return false;
    }

    @Override
    public void startScan() {
        scheduler.flushAll();
        state.close();
        fragmentAssembler.reset();
        crypto.reset();
        device = null;
        scheduler.flushFirst();
    }

    @Override
    public boolean isEnabled() {
        if (!crypto.isIdle()) return true;
        return false;
    }

    @Override
    public void clearSession() {
        scheduler.sendSecond();
    }

    @Override
    public void onTransmissionFailed(TimeoutCause cause, long elapsedMillis) {
        scheduler.flushAll();
        resetState();
        channel.onTimeout(cause, elapsedMillis);
        state.close();
    }

    @Override
    public void setState(int state) {
        if (mtuNegotiated) fragmenter.setMtu(state);
    }

    public Transceiver getState() {
        return state;
    }

    public Config getConfig() {
        return config;
    }

    public QueueDispatcher getScheduler() {
        return scheduler;
    }

    public Channel getListener() {
        return channel;
    }

    public FragmentQueue getCrypto() {
        return crypto;
    }

    public Fragmenter getFragmenter() {
        return fragmenter;
    }

}
