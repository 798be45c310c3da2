/*
 * Builds HCE connection events for a fresh HceReader, one for each of opened, closed and
 * informational states.
 */
package app.secure

import com.assaabloy.mobilekeys.api.ReaderConnectionEventType
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent

/**
 * -1 fills the reason slot because an open has no reason.
 */
fun openedEvent() = HceConnectionEvent(
    HceReader(),
    ReaderConnectionEventType.OPENED,
    -1,
    ReaderConnectionInfoType.INFO_NO_INFO
)

fun closedEvent(reason: Int) = HceConnectionEvent(
    HceReader(),
    ReaderConnectionEventType.CLOSED,
    reason,
    ReaderConnectionInfoType.INFO_NO_INFO
)

/**
 * Only the info type varies; the reason stays -1.
 */
fun infoEvent(type: ReaderConnectionInfoType) = HceConnectionEvent(
    HceReader(),
    ReaderConnectionEventType.INFO,
    -1,
    type
)
