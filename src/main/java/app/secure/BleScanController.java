/*
 * Abstract base class that runs a retrying Bluetooth LE scan through a TaskScheduler. Subclasses
 * supply the low-level start, stop and cancel operations. Each scheduling call queues startTask,
 * which tries to start a scan and reschedules itself when that fails. finishTask stops the scan,
 * clears the shared scanning flag and reports onScanStopped. Bluetooth enable and disable
 * callbacks from the registered state receiver queue a scan or cancel pending ones.
 */
package app.secure;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BleScanController
		implements BluetoothStateChangeReceiver.BluetoothStateChangedListener, ScanStateListener {
	private static final Logger LOG = LoggerFactory.getLogger(BleScanController.class);
	/**
	 * Retry delay used by scheduleScanRetry, and by ScanStarter when a start fails even though BLE
	 * permission is granted.
	 */
	public static final long RETRY_DELAY_MS = 1000L;
	public final Context context;
	public final TaskScheduler scanScheduler;
	public final MobileKeysContext scanConfig;
	public final Runnable startTask;
	public final Runnable finishTask;
	private final ScanEventHandler eventHandler;
	private final BluetoothStateChangeReceiver stateReceiver;
	/**
	 * Set only from startLeScan's result in ScanStarter and cleared only in ScanFinisher;
	 * isScanning reads it.
	 */
	private boolean scanning = false;

	public BleScanController( Context context, TaskScheduler scanScheduler, ScanEventHandler eventHandler, MobileKeysContext scanConfig) {
		this.context = context;
		this.scanScheduler = scanScheduler;
		this.scanConfig = scanConfig;
		this.eventHandler = eventHandler;
		this.startTask = new ScanStarter();
		this.finishTask = new ScanFinisher();
		// The receiver gets this object as its listener, so onBluetoothEnabled and
		// onBluetoothDisabled are called only after registerStateReceiver has registered it.
		this.stateReceiver = new BluetoothStateChangeReceiver(this, context);
	}

	public void registerStateReceiver() {
		this.stateReceiver.register();
	}

	public void restartScan() {
		cancelPendingScans();
		scheduleScan(0L);
	}

	public void scheduleScanNow() {
		scheduleScan(0L);
	}

	public void scheduleScanRetry() {
		scheduleScan(RETRY_DELAY_MS);
	}

	/**
	 * Cancels any queued startTask first, then posts finishTask at once, which stops the LE scan
	 * and reports onScanStopped.
	 */
	public void cancelPendingScans() {
		this.scanScheduler.cancel(this.startTask);
		this.scanScheduler.postNow(this.finishTask);
	}

	public boolean isScanning() {
		return this.scanning;
	}

	/**
	 * Neither shutdown nor pause runs finishTask, so scanning is not cleared here and
	 * onScanStopped is not sent.
	 */
	public final void shutdown() {
		stopScan();
		this.stateReceiver.unRegister();
		stopLeScan();
	}

	public final void pause() {
		this.scanScheduler.cancel(this.startTask);
		cancelScan();
		this.stateReceiver.unRegister();
		stopLeScan();
	}

	/**
	 * Every scheduling path ends here, handing startTask and the delay in milliseconds to the
	 * scheduler's removeDelayed.
	 */
	public final void scheduleScan(long delay) {
		this.scanScheduler.removeDelayed(this.startTask, delay);
	}

	public boolean isBluetoothEnabled() {
		return BleSupportHelper.isBleEnabled(this.context);
	}

	public BluetoothAdapter getBluetoothAdapter() {
		BluetoothManager bm = (BluetoothManager) this.context.getSystemService(StringDecoder.decodeTableKeyed(
				"",'\u00e6','\u00d9','\000'));
		return bm.getAdapter();
	}

	public abstract boolean stopLeScan();

	public abstract boolean startLeScan();

	public abstract boolean canStartScan();

	public abstract void cancelScan();

	public abstract void stopScan();

	@Override
	public abstract void onScanCycleStart();

	@Override
	public abstract void onScanCycleEnd();

	public void dispatchResult(Advertisement advertisement) {
		eventHandler.onAdvertisement(advertisement);
	}


	@Override
	public void onBluetoothEnabled() {
		// Waits 1000 ms after Bluetooth turns on, which is the same value as RETRY_DELAY_MS.
		scheduleScan(1000L);
	}


	@Override
	public void onBluetoothDisabled() {
		cancelPendingScans();
	}

	private final class ScanStarter
			implements Runnable {
		private ScanStarter() {
		}

		@Override
		public final void run() {
			// When canStartScan is false, scanning keeps its old value, so an already-running scan
			// is reported through onScanStarted again.
			if (canStartScan()) {
				BleScanController.this.scanning = BleScanController.this.startLeScan();
			}
			if (BleScanController.this.scanning) {
				BleScanController.this.eventHandler.onScanStarted();
				return;
			}
			// without BLE permission, retry after a longer delay
			if (!BleSupportHelper.hasBlePermission(BleScanController.this.context)) {
				BleScanController.this.scheduleScan(10000L);
				return;
			}
			// For example, if permission is granted but startLeScan returns false, the task runs
			// again after 1000 ms. This repeats until a start succeeds or startTask is cancelled.
			BleScanController.this.scheduleScan(RETRY_DELAY_MS);
		}
	}

	private final class ScanFinisher
			implements Runnable {
		private ScanFinisher() {
		}

		@Override
		public final void run() {
			// Swallowing any exception from stopLeScan means the flag is still cleared and
			// onScanStopped is still sent.
			try {
				stopLeScan();
			} catch (Exception e) {
				// failures while finishing the scan are ignored
			}
			BleScanController.this.scanning = false;
			BleScanController.this.eventHandler.onScanStopped();
		}
	}

}
