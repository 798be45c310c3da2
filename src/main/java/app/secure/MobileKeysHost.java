package app.secure;

import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.mobilekeys.api.tsm.Environment;

import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileKeysHost extends MobileKeysBase implements SharedPreferences.OnSharedPreferenceChangeListener, SecureElementListener {

	private static final Logger logger = LoggerFactory.getLogger(MobileKeysHost.class);

	private final Set<MobileKeysListener> listeners = new HashSet<MobileKeysListener>();
	private final SettingsStore settingsStore;
	private final Executor executor;

	private List<MobileKey> mobileKeys;
	private EndpointInfo endpointInfo;
	
	public MobileKeysHost(Environment environment, ConfigStore configStore, ApiConfiguration apiConfiguration, Queue<KeyReference> keyReferenceQueue,
				   ChannelListener channelListener, SettingsStore settingsStore, Scheduler scheduler, KeyMigrationFactory migrationFactory,
				   EventHub notifier, ConnectionLimiter throttle, Executor executor, EnvironmentProfile environmentProfile) {
		super(environment, configStore, apiConfiguration, keyReferenceQueue, channelListener, settingsStore, scheduler,
				migrationFactory, notifier, throttle, environmentProfile);
		this.settingsStore = settingsStore;
		this.executor = executor;
	}

	@Override
	public synchronized List<MobileKey> listMobileKeys() throws MobileKeysException {
		if (mobileKeys == null) {
			mobileKeys = super.listMobileKeys();
		}
		return mobileKeys;
	}

	@Override
	public synchronized EndpointInfo getEndpointInfo() throws MobileKeysException {
		if (endpointInfo == null) {
			endpointInfo = super.getEndpointInfo();
		}
		return endpointInfo;
	}

	@Override
	public void addListener(MobileKeysListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(MobileKeysListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	@Override
	public synchronized void onSecureElementChange() {

		int changes = 0;

		try {
			if (refreshEndpointInfo()) {
				// endpoint info changed
				changes |= 1;
			}
			if (refreshMobileKeys()) {
				// mobile keys changed
				changes |= 2;
			}
		}
		catch ( Exception e ) {
			// ignore
		}
		finally {
			if (changes != 0) {
				notifyListeners(changes);
			}
		}
	}

	@Override
	public synchronized void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key != null && key.endsWith( StringDecoder.decodeKeyed("A5FF$I=1!58/", (char)170, (char)0)) &&
				endpointInfo != null &&
				!StringDecoder.decodeKeyed("\u0005", (char)28, (char)3).equals(endpointInfo.getSeosId())) {
			endpointInfo.setLastServerSyncDate(settingsStore.getLongSetting(endpointInfo.getSeosId()));
		}
	}

	//Private

	private void notifyListeners(final int changes) {

		executor.execute(new NotifyListenersTask(changes));
	}

	private boolean refreshEndpointInfo() {
		try {
			EndpointInfo oldEndpointInfo = endpointInfo;
			endpointInfo = super.getEndpointInfo();
			if (endpointInfo != null && !endpointInfo.equals(oldEndpointInfo)) {
				return true;
			}
			return false;
		}
		catch ( Exception e ) {
			endpointInfo = null;
			return false;
		}
	}

	private boolean refreshMobileKeys() {
		try {
			List<MobileKey> oldMobileKeys = mobileKeys;
			mobileKeys = super.listMobileKeys();
			if (!mobileKeys.equals(oldMobileKeys)) {
				return true;
			}
			return false;
		}
		catch ( Exception e ) {
			mobileKeys = null;
			return false;
		}
	}

	private class NotifyListenersTask implements Runnable {

		@Override
		public void run() {

			synchronized (listeners) {
				for (MobileKeysListener listener : listeners) {
					listener.onMobileKeysChanged(changes);
				}
			}
		}

		final int changes;

		NotifyListenersTask(int changes) {
			this.changes = changes;
		}

	}

	public static Set getListeners(MobileKeysHost host) {
		return host.listeners;
	}

}
