/*
 * Builds an ERROR analytics event carrying an integer code and, when given, the name of an
 * internal error code; without one, the name parameter holds the number 0.
 */
package app.secure

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

class CdmStepEvent : EventParams {
    constructor(errorCode: Int, errorName: InternalErrorCode) : super(
        AnalyticsEvent.Kind.ERROR,
        intKey to errorCode,
        nameKey to errorName.name
    )

    constructor(errorCode: Int) : super(
        AnalyticsEvent.Kind.ERROR,
        intKey to errorCode,
        nameKey to 0
    )

    companion object Sentinel {
        private val intKey = StringCodec.decode("", '\u000e', '\u0005')
        private val nameKey = StringCodec.decode("", '\u00e0', '\u0000')
    }
}
