package app.secure;

import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDeviceSession implements DeviceSession, QueueDispatcher.Listener<Transaction> {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractDeviceSession.class);

    private final Profile profile;

    private final TaskScheduler timer;

    private final Config config;

    private final Channel channel;

    private final Fragmenter fragmenter;

    private final FragmentAssembler fragmentAssembler;

    private final Crypto crypto;

    private final QueueDispatcher scheduler;

    private State state;

    private Device device;

    private boolean mtuNegotiated = false;

    public AbstractDeviceSession(Channel channel, Fragmenter fragmenter, Profile profile,
                                 TaskScheduler timer, Config config,
                                 FragmentAssembler fragmentAssembler, Crypto crypto, QueueDispatcher scheduler) {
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
            state = profile.getProfile();
            scheduler.sendFirst();
            if (isLocked()) {
                byte[] data = state.getPairingKey();
                crypto.encrypt(data, getFragmenter());
            }
            return true;
        } else if (this.device != null && this.device.address().equals(device.address()) && crypto.hasSession()) {
            return true;
        }
        return false;
    }

    @Override
    public void setSessionKey(byte[] data) {
        if (!state.isAdvertising()) {
            if (state.isAwaitingResponse()) {
                HexUtils.toHex(data);
                return;
            } else {
                state.getPairingKey();
            }
        }

        HexUtils.toHex(data);

        channel.receiveData(data);

        getScheduler().flushFourth();

        final Fragment fragment = getFragmenter().parseFragment(data);
        if (fragment.isFinal()) {
            getScheduler().flushThird();
            // Answer the final fragment with the configured end-of-transmission payload
            FragmentRequest fragmentRequest = new FragmentRequest(fragment.getSequence());
            fragmentRequest.send(getConfig().getEotPayload());
            finishTransaction();
            device = null;
            channel.onCompleted(fragment.getSequence());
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
        byte[] data = state.transform(chunk);

        if (state.isAwaitingResponse()) {
            sendChunk(chunk, data);
            return;
        }

        crypto.encrypt(data, getFragmenter());
    }

    @Override
    public byte[] getSessionKey() {
        if (isEnabled()) {
            boolean hasSession = crypto.hasSession();
            Fragment fragment = crypto.nextFragment();
            handleFragment(fragment);
            if(hasSession) getScheduler().flushSecond();
            byte[] data = fragment.getData();
            channel.sendData(data);
            return data;
        }
        return null;
    }

    @Override
    public boolean isAdvertising() {
        if (state != null && state.isAdvertising()) {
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
    public void onTransmissionFailed(Transaction transaction, long timestampMillis) {
        String name = transaction.name;
        Long.valueOf(timestampMillis);
        scheduler.flushAll();
        resetState();
        channel.onError(transaction, timestampMillis);
        state.close();
    }

    @Override
    public void setState(int state) {
        if (mtuNegotiated) fragmenter.setMtu(state);
    }

    public State getState() {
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

    public Crypto getCrypto() {
        return crypto;
    }

    public Fragmenter getFragmenter() {
        return fragmenter;
    }

}
