package app.secure;

import android.content.Context;
import android.os.Build;

public class ConnectionFactory {

    public BleAdvertiserBase createConnection(
            BleHost bleHost,
            Context context,
            EventListener dispatcher,
            ServiceConfig config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new GattServerController(bleHost, context, dispatcher, config);
        } else {
            String sdkVersionName = Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT + 1].getName();
            throw new IllegalStateException(String.format(StringDecoder.decode("", ',', '\u0005'), sdkVersionName));
        }
    }
}
