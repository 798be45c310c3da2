package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Refreshes the environment for the {@link EventSink} using the {@link SeosSessionHost}.
 * <p>
 * The environment is generally refreshed at most every 5 seconds.
 * </p>
 */
public class EnvironmentSyncer implements MobileKeysCallback, Action {

    private static final Logger LOG = LoggerFactory.getLogger(EnvironmentSyncer.class);

    private static final long RETRY_INTERVAL_MS = 5 * 1000L;

    private final EventSink scheduler;

    private final Scheduler session;

    private final SeosSessionHost client;

    private long lastSyncTime = 0;

    /**
     * Creates a new syncer.
     *
     * @param scheduler the scheduler to execute the sync.
     * @param session the session for the sync
     * @param client the client to fetch the environment
     */
    public EnvironmentSyncer(final EventSink scheduler, final Scheduler session, final SeosSessionHost client) {
        this.scheduler = scheduler;
        this.session = session;
        this.client = client;
    }

    /** Forces an environment update (if not another one is running). */
    public void refresh() {
        updateIfDue();
    }

    /**
     * Checks and updates the environment if not throttled.
     *
     * @see #isThrottled()
     */
    public void checkAndUpdate() {
        if (!isThrottled()) {
            updateIfDue();
        }
    }

    /** Updates the environment if not in progress. */
    private void updateIfDue() {
        if (session.isReady()) {
            scheduleUpdate();
        } else { // Wait for pending sync to complete.
            session.runWhenReady(this);
        }
    }

    /** Schedules the update of the environment. */
    private void scheduleUpdate() {
        try {
            lastSyncTime = currentTime();
            scheduler.submit(new OutcomeCallbackFactory(client, this));
        } catch (Exception e) {
            // Reset start time to give another try
            lastSyncTime = 0;
        }
    }

    /** Runs the waiting update and tells the session it is done. */
    @Override
    public void perform() {
        scheduleUpdate();
        session.actionCompleted();
    }

    @Override
    public void handleMobileKeysTransactionCompleted() {
    }

    @Override
    public void handleMobileKeysTransactionFailed(final MobileKeysException exception) {
    }

    /**
     * @return the current time used to decide if throttled.
     */
    public long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Checks if the sync is throttled (the last sync started less than five seconds ago).
     *
     * @return true if throttled and don't start a new sync, otherwise false.
     */
    private boolean isThrottled() {
        final boolean throttled = currentTime() - lastSyncTime < RETRY_INTERVAL_MS;
        return throttled;
    }

}
