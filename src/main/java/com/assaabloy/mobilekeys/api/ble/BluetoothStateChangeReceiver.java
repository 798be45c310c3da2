/*
 * Forwards adapter state broadcasts to a listener, and only the final on and off states; states in
 * between, such as turning on, are ignored. The registered flag makes repeated register calls
 * register once, and lets unRegister skip a receiver that is not registered, for which Android's
 * unregisterReceiver would throw IllegalArgumentException.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Tells its listener when Bluetooth is switched on or off. */
public class BluetoothStateChangeReceiver extends BroadcastReceiver {

    public interface BluetoothStateChangedListener {
        void onBluetoothEnabled();

        void onBluetoothDisabled();
    }

    private final BluetoothStateChangedListener listener;
    private final Context context;
    /**
     * True between a register and the next unRegister; it is not synchronized, so calls are
     * expected from one thread.
     */
    private boolean registered;

    public BluetoothStateChangeReceiver(BluetoothStateChangedListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /** Starts listening; when Bluetooth is on already, the listener hears so at once. */
    public void register() {
        if (registered) {
            return;
        }
        context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registered = true;
        // The broadcast only reports changes, so without this check a listener registered while
        // Bluetooth is already on would hear nothing until the next toggle.
        if (BleSupportHelper.isBleEnabled(context)) {
            listener.onBluetoothEnabled();
        }
    }

    public void unRegister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A missing extra gives ERROR, which matches neither branch, so the listener is not
        // called.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            listener.onBluetoothEnabled();
        } else if (state == BluetoothAdapter.STATE_OFF) {
            listener.onBluetoothDisabled();
        }
    }
}
