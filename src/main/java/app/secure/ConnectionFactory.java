package app.secure;

import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

public class ConnectionFactory {

    /** The GATT client of a reader connection, for the API level of this phone. */
    public AbstractGattSession createGattSession(Context context, BleHost bleHost, Map<Integer, UuidPair> uuids,
            SessionListener listener, Config config, Config.PriorityMode priorityMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Api26GattClient(context, bleHost, uuids, listener, config, priorityMode);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new MarshmallowGattConnector(context, bleHost, uuids, listener, config, priorityMode);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new LollipopGattClient(context, bleHost, uuids, listener, config, priorityMode);
        }
        return new LegacyGattConnector(context, bleHost, uuids, listener, config, priorityMode);
    }

    public BleAdvertiserBase createConnection(
            BleHost bleHost,
            Context context,
            ProfileStore dispatcher,
            ServiceConfig config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new GattServerController(bleHost, context, dispatcher, config);
        } else {
            String sdkVersionName = Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT + 1].getName();
            throw new IllegalStateException(String.format(StringDecoder.decode("", ',', '\u0005'), sdkVersionName));
        }
    }
}
