/*
 * Adapts the level 21 scanner for API level 23 and later. Only the settings builder changes;
 * filters, modes and result handling stay inherited.
 */
package app.secure

import android.annotation.TargetApi
import android.bluetooth.le.ScanSettings
import android.content.Context

/** BLE scanner for API level 23 on: reports every match at once, matching aggressively. */
@TargetApi(23)
internal class NewApiScanner(
    context: Context,
    executor: TaskScheduler,
    scanEventHandler: ScanEventHandler,
    mobileKeysContext: MobileKeysContext
) : LollipopScanner(context, executor, scanEventHandler, mobileKeysContext) {

    /**
     * The flags apply only when the config gives no ScanSettings of its own, since otherwise this
     * builder is never called.
     */
    override fun createSettingsBuilder(scanMode: Int): ScanSettings.Builder =
        super.createSettingsBuilder(scanMode)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
            .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
}
