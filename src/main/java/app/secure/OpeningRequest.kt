package app.secure

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.Reader

data class OpeningRequest(
        val context: OpeningContext,
        val action: OpeningTriggerAction,
        val reader: Reader
)
