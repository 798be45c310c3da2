/*
 * Builds the BLE client object for the caller, rejecting devices below API 21 with an exception
 * before any client is created.
 */
package app.secure

import android.content.Context
import android.os.Build

class GattClientFactory {
    companion object {
        /**
         * Creates the GATT client; Android versions below API 21 are rejected with the name of the running version.
         */
        @JvmStatic
        fun createGattClient(context: Context,
                             bleHost: BleHost,
                             serviceConfig: ServiceConfig,
                             connectionListener: ConnectionListener): BaseAdvertiser {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Reflection walks the VERSION_CODES constants; getInt(null) works because they
                // are static int fields, and the first one equal to SDK_INT supplies the message.
                for(field in Build.VERSION_CODES::class.java.fields)
                    if(field.getInt(null) == Build.VERSION.SDK_INT)
                        throw IllegalStateException(StringDecoder.decode("", '\u00e6', '\u0005') + field.name)

                // Reached only when no VERSION_CODES constant equals the running SDK level.
                throw NoSuchElementException(StringDecoder.decodeKeyed("", '\u00d3', '\u00db', '\u0001'))
            }

            return BleAdvertiser(context, bleHost, serviceConfig, connectionListener)
        }
    }
}
