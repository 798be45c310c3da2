/*
 * Groups the opening handler, trigger action and reader into one value with data-class equality.
 */
package app.secure

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.Reader

data class OpeningRequest(
        val context: OpeningHandler,
        val action: OpeningTriggerAction,
        val reader: Reader
)
