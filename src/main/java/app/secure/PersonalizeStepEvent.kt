package app.secure

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

/**
 * Error event of the extended kind, carrying a value, an error code and a state.
 */
class PersonalizeStepEvent : EventParams {

    constructor(value: Int, errorCode: InternalErrorCode, state: Int) : super(
        AnalyticsEvent.Kind.EXTENDED,
        valueKey to value,
        nameKey to errorCode.name,
        stateKey to state
    )

    constructor(value: Int, state: Int) : super(
        AnalyticsEvent.Kind.EXTENDED,
        valueKey to value,
        nameKey to 0,
        stateKey to state
    )

    companion object {

        /**
         * Key of the event value parameter.
         */
        private val valueKey = StringDecoder.decodeTwoKeys("", 'i', '\u0004')

        /**
         * Key of the error code parameter.
         */
        private val nameKey = StringDecoder.decodeThreeKeys("", '\u00d3', '\u00c7', '\u0003')

        /**
         * Key of the state parameter.
         */
        private val stateKey = StringDecoder.decodeTwoKeys("", 'k', '\u0003')
    }
}
