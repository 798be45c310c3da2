/*
 * Reports NFC card emulation as supported only when the package manager declares both the NFC
 * feature and the host card emulation feature; either one alone gives false.
 */
package com.assaabloy.mobilekeys.api.hce;

import android.content.Context;
import android.content.pm.PackageManager;

/** Tells whether the device can emulate a card over NFC. */
public final class NfcSupportHelper {

    private NfcSupportHelper() {
    }

    public static boolean supportsNfc(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)
                && packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
    }
}
