/*
 * Builds the library's object graph on each initialize and keeps it in a static singleton. The
 * constructor creates one DeviceStateManager and one analytics tracker and shares them with the
 * secure element connection, the key migrator factory and the MobileKeysHost. The connection is
 * wrapped in a session host, and the MobileKeysHost serves as the MobileKeys implementation. The
 * host is then registered as a listener on the connection and on the settings, and the reader
 * connection controller is built on top of it. getInstance returns whatever the latest initialize
 * stored.
 */
package com.assaabloy.mobilekeys.api;

import android.content.Context;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.tsm.Environment;

import java.util.Arrays;
import java.util.concurrent.Executors;

import app.secure.AnalyticsTracker;
import app.secure.ConnectionLimiter;
import app.secure.DeviceStateManager;
import app.secure.DuplicateFilter;
import app.secure.EnvironmentProfile;
import app.secure.EventFilterSync;
import app.secure.EventHub;
import app.secure.KeyMigratorFactory;
import app.secure.LoggingFilter;
import app.secure.MobileKeysHost;
import app.secure.PreferenceQueue;
import app.secure.Scheduler;
import app.secure.SecureElementConnectionFactory;
import app.secure.SeosSessionHost;

/**
 * The library's start: the app hands in its context and configuration once, with {@link #initialize}, and then
 * reaches the keys with {@link #getMobileKeys()} and the reader connections with
 * {@link #getReaderConnectionController()}.
 */
public final class MobileKeysApi {

    /**
     * Read and written only inside the two synchronized static methods, so both are guarded by the
     * class lock and getInstance never sees an instance whose constructor is still running.
     */
    private static MobileKeysApi instance;

    /**
     * The same host object is returned by getMobileKeys and handed to the reader connection
     * controller, so both see one shared state.
     */
    private final MobileKeysHost mobileKeys;
    private final ReaderConnectionController readerConnectionController;

    private MobileKeysApi(Context context, ApiConfiguration configuration) {
        Environment environment = configuration.environment();
        DeviceStateManager settings = new DeviceStateManager(context);
        // The one DeviceStateManager acts as the tracker's settings and, through getSdkVersion, as
        // its version source; the event parameters carry no custom value.
        AnalyticsTracker tracker = new AnalyticsTracker(context, settings, settings::getSdkVersion,
                configuration.applicationId(), new EventParameters(null), Arrays.asList(
                        new EventFilterSync(context, configuration.applicationId()),
                        new DuplicateFilter(),
                        new LoggingFilter()));
        SecureElementConnection connection = new SecureElementConnectionFactory(context).createConnection(tracker);
        SeosSessionHost sessionHost = new SeosSessionHost(connection);
        // The session host is given as a supplier that returns this one instance each time, so
        // every session the host asks for runs over the same secure element connection. The
        // executor has a single thread, so tasks given to it run one at a time in the order they
        // were submitted.
        mobileKeys = new MobileKeysHost(environment, () -> sessionHost, configuration, new PreferenceQueue(context),
                tracker, settings, new Scheduler(), new KeyMigratorFactory(context, tracker), EventHub.getInstance(context),
                new ConnectionLimiter(), Executors.newSingleThreadExecutor(), new EnvironmentProfile(environment));
        // This can only happen once the host exists, because the host itself is the listener; from
        // here on connection events and preference changes reach it.
        connection.registerListener(mobileKeys);
        settings.registerPreferenceListener(mobileKeys);
        readerConnectionController = new ReaderConnectionController(context, mobileKeys);
    }

    /** Starts the library; a later call starts it anew with the given configuration. */
    public static synchronized MobileKeysApi initialize(Context context, ApiConfiguration configuration) {
        Context applicationContext = context.getApplicationContext();
        // Keeping the application context rather than an activity stops the static instance from
        // holding a short-lived context; the given context is used only when getApplicationContext
        // returns null.
        instance = new MobileKeysApi(applicationContext != null ? applicationContext : context, configuration);
        return instance;
    }

    /** @throws IllegalStateException before {@link #initialize} */
    public static synchronized MobileKeysApi getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MobileKeysApi is not initialized");
        }
        return instance;
    }

    public MobileKeys getMobileKeys() {
        return mobileKeys;
    }

    public ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }
}
