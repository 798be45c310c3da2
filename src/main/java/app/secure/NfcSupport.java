/*
 * Reports whether the device's NFC adapter is switched on.
 */
package app.secure;

import android.content.Context;
import android.nfc.NfcAdapter;

/** Tells whether NFC is switched on. */
public final class NfcSupport {

    private NfcSupport() {
    }

    public static boolean isNfcEnabled(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        // Devices without NFC have no default adapter, which gives false.
        return adapter != null && adapter.isEnabled();
    }
}
