/*
 * Implements MobileKeys on the emulated secure element. Listing keys and opening reader sessions
 * go straight to the session host from the config store, and endpoint info is built from stored
 * settings. Setup, update and readback are queued on a single background thread. Transactions
 * there wait for the scheduler to be ready and always report completion, even on failure. The
 * lock, channel listener and connection limiter are handed to the library's services through
 * MobileKeysImpl.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.seos.access.SessionException;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The {@link MobileKeys} of the library: lists the keys of the emulated secure element, opens reader sessions on
 * it, and runs the endpoint server's transactions one at a time in the background.
 */
public abstract class MobileKeysBase implements MobileKeys, MobileKeysImpl, EventSink {

    private final Environment environment;
    private final ConfigStore configStore;
    private final ApiConfiguration apiConfiguration;
    /**
     * The same queue is handed to the environment profile at construction and to every migration
     * built in endpointUpdate.
     */
    private final Queue<KeyReference> keyReferenceQueue;
    private final ChannelListener channelListener;
    private final SettingsStore settingsStore;
    private final Scheduler scheduler;
    private final KeyMigrationFactory migrationFactory;
    private final ConnectionLimiter throttle;
    private final EnvironmentProfile environmentProfile;
    /**
     * One lease per instance, shared by every caller of getLock.
     */
    private final ResourceLease lock = new ResourceLease();
    /**
     * A single thread, so queued transactions and readbacks run one at a time in submission order.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    protected MobileKeysBase(Environment environment, ConfigStore configStore, ApiConfiguration apiConfiguration,
                             Queue<KeyReference> keyReferenceQueue, ChannelListener channelListener,
                             SettingsStore settingsStore, Scheduler scheduler, KeyMigrationFactory migrationFactory,
                             EventHub notifier, ConnectionLimiter throttle, EnvironmentProfile environmentProfile) {
        this.environment = environment;
        this.configStore = configStore;
        this.apiConfiguration = apiConfiguration;
        this.keyReferenceQueue = keyReferenceQueue;
        this.channelListener = channelListener;
        this.settingsStore = settingsStore;
        this.scheduler = scheduler;
        this.migrationFactory = migrationFactory;
        this.throttle = throttle;
        this.environmentProfile = environmentProfile;
        // Done at construction so that the profile sees the pending key references before any
        // transaction runs.
        environmentProfile.setPendingQueue(keyReferenceQueue);
    }

    @Override
    public List<MobileKey> listMobileKeys() throws MobileKeysException {
        try {
            // A new lister for each call. Both session and API failures are reported as
            // SECURE_ELEMENT_ERROR, with the cause kept.
            return new KeyLister(configStore.getSessionHost()).listKeys();
        } catch (SessionException | ApiException e) {
            throw new MobileKeysException(InternalErrorCode.SECURE_ELEMENT_ERROR, e, null);
        }
    }

    /** What the endpoint server set this phone up as, kept in the settings. */
    @Override
    public EndpointInfo getEndpointInfo() throws MobileKeysException {
        // Fields that the settings do not hold are passed as null, and the last sync time is set
        // afterwards.
        EndpointInfo endpointInfo = new EndpointInfo(settingsStore.getOpenMobileApiVersion(), settingsStore.supportsHce(),
                environment.code(), settingsStore.getSdkVersion(), settingsStore.getOsVersion(), null, null, null,
                settingsStore.getAccessToken(), null, null);
        endpointInfo.setLastServerSyncDate(settingsStore.getLastSyncTime());
        return endpointInfo;
    }

    @Override
    public void endpointSetup(MobileKeysCallback callback, String invitationCode) {
        try {
            // The invitation code is checked on the caller's thread. On failure the callback is
            // told right away and nothing is queued.
            InvitationEnvironment.checkInvitationCode(environment, invitationCode);
        } catch (ApiException e) {
            callback.handleMobileKeysTransactionFailed(new MobileKeysException(e.getErrorCode(), e, null));
            return;
        }
        submit(new SessionRequest(environment.url(), invitationCode, settingsStore, environmentProfile,
                configStore.getSessionHost(), callback, channelListener));
    }

    @Override
    public void endpointUpdate(MobileKeysCallback callback, List<ApplicationProperty> applicationProperties) {
        // One session host is read once and shared by every step of this update.
        SeosSessionHost sessionHost = configStore.getSessionHost();
        SessionConfig sessionConfig;
        try {
            // getEndpointInfo can throw; the callback then gets the exception and nothing is
            // queued.
            sessionConfig = new SessionConfig(getEndpointInfo(), settingsStore, apiConfiguration, sessionHost);
        } catch (MobileKeysException e) {
            callback.handleMobileKeysTransactionFailed(e);
            return;
        }
        // Runs as one chained transaction in a fixed order: migration, property update, the
        // pending server commands, then the outcome callback. The environment profile is passed in
        // as the HTTP client, and the device id for the commands is the Seos id from the endpoint
        // info.
        submit(new ChainedTransactionProvider(Arrays.asList(
                migrationFactory.create(callback, environmentProfile, sessionConfig, settingsStore, keyReferenceQueue,
                        applicationProperties),
                new PropertyUpdateTask(environmentProfile, callback, sessionConfig,
                        applicationProperties.toArray(new ApplicationProperty[0])),
                new PendingCommandsRequest(environment.url(), sessionConfig.getEndpointInfo().getSeosId(), settingsStore,
                        environmentProfile, sessionHost, callback, channelListener),
                new OutcomeCallbackFactory(sessionHost, callback))));
    }

    @Override
    public ReaderSession openReaderSession() throws MobileKeysException {
        SeosSessionHost sessionHost = configStore.getSessionHost();
        try {
            // Opened on the Seos applet AID. An ApiException is rethrown with its error code and
            // status kept.
            return sessionHost.openReaderSession(sessionHost.getSeosAppletAid(), false);
        } catch (ApiException e) {
            throw new MobileKeysException(e.getErrorCode(), e, e.getErrorStatus());
        }
    }

    @Override
    public void scheduleReadback() {
        // Runs on the same background thread as transactions, but without waiting for the
        // scheduler.
        background.execute(() -> new ReadbackSynchronizer(configStore.getSessionHost()).syncReadbacks());
    }

    @Override
    public void submit(TransactionProvider transaction) {
        // A direct executor, so the runner's steps run inline on the background thread.
        Executor direct = Runnable::run;
        // The transaction starts only once the scheduler is ready.
        background.execute(() -> scheduler.runWhenReady(() -> {
            try {
                new TransactionRunner(transaction, direct).run();
            } finally {
                // In a finally block so the scheduler is told the action finished even when the
                // transaction throws.
                scheduler.actionCompleted();
            }
        }));
    }

    @Override
    public boolean isReady() {
        return scheduler.isReady();
    }

    @Override
    public ResourceLease getLock() {
        return lock;
    }

    @Override
    public ChannelListener channelListener() {
        return channelListener;
    }

    @Override
    public ConnectionLimiter connectionLimiter() {
        return throttle;
    }
}
