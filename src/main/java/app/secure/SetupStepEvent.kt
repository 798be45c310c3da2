package app.secure

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

/**
 * Wrapper of the internal error code.
 * The value and the error code name are added to event parameters.
 */
class SetupStepEvent : EventParams {

    constructor(value: Int, errorCode: InternalErrorCode) : super(
        AnalyticsEvent.Kind.DEFAULT,
        codeKey to value,
        nameKey to errorCode.name
    )

    constructor(value: Int) : super(
        AnalyticsEvent.Kind.DEFAULT,
        codeKey to value,
        nameKey to 0
    )

    companion object {

        /**
         * Key of the event value parameter.
         */
        private val codeKey = StringDecoder.decodeThreeKeys("", '\u0019', ')', '\u0000')

        /**
         * Key of the error code parameter.
         */
        private val nameKey = StringDecoder.decodeTwoKeys("", '\u0001', '\u0003')
    }
}
