/*
 * Holds the shared dependencies for an advertiser and turns start and stop requests into tasks run
 * on a TaskScheduler, with subclasses supplying startServer and stopServer. The two task objects
 * are created once and reused, so the scheduler can cancel a pending start by identity.
 * restartAdvertising relies on the reset running before the new start request.
 */
package app.secure;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BleAdvertiserBase {
    private static final Logger logger = LoggerFactory.getLogger(BleAdvertiserBase.class);

    private final TaskScheduler controller;
    private final Context context;
    private final ProfileStore profileStore;
    private final PeripheralSettings config;
    /**
     * These are reused instances, so cancel(startRunnable) matches the one handed to the scheduler
     * earlier.
     */
    private final Runnable startRunnable;
    private final Runnable stopRunnable;

    private final class StartTask implements Runnable {
        @Override
        public final void run() {
            startServer();
        }
    }

    private final class StopTask implements Runnable {
        @Override
        public final void run() {
            stopServer();
        }
    }

    public BleAdvertiserBase(TaskScheduler controller, Context context, ProfileStore profileStore, PeripheralSettings config) {
        this.controller = controller;
        this.context = context;
        this.profileStore = profileStore;
        this.config = config;
        this.startRunnable = new StartTask();
        this.stopRunnable = new StopTask();
    }

    public abstract boolean startServer();

    public abstract boolean stopServer();

    public void scheduleStart() {
        // Hands the start task to the scheduler's removeDelayed with a zero delay.
        controller.removeDelayed(startRunnable, 0L);
    }

    /**
     * Cancels any pending start first, so a queued start cannot run after the stop task posted
     * here.
     */
    public void resetAdvertising() {
        controller.cancel(startRunnable);
        controller.postNow(stopRunnable);
    }

    public void requestStart() {
        scheduleStart();
    }

    public void requestReset() {
        resetAdvertising();
    }

    public void restartAdvertising() {
        resetAdvertising();
        scheduleStart();
    }

    public abstract void applyAdvertiseState(boolean enabled);
    public abstract boolean notifyClient(String deviceAddress, byte[] data);

    public TaskScheduler getController() {
        return controller;
    }

    public ProfileStore getProfileStore() {
        return profileStore;
    }

    public Context getContext() {
        return context;
    }

    public PeripheralSettings getConfig() {
        return config;
    }

    public BluetoothManager getBluetoothManager() {
        // Looks the service up by a decoded name and casts it; the cast throws ClassCastException
        // if another service type is returned.
        return (BluetoothManager) this.context.getSystemService(StringDecoder.decodeKeyed("",
                '-', (char) 3));
    }
}
