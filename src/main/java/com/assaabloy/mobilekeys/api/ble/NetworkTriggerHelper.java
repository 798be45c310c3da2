/*
 * Treats the network as available only when the connectivity service exists and reports an active
 * network that is connected; a missing service or no active network both yield false.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether network readers can be reached from this phone. */
public final class NetworkTriggerHelper {

    private NetworkTriggerHelper() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
