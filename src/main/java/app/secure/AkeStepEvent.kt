package app.secure

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

/**
 * An AKE step's event, whose kind is derived from the event type; it carries an error code when the step failed.
 */
class AkeStepEvent : EventParams {

    constructor(value: Int, eventType: Int, errorCode: InternalErrorCode) : super(
        kindFor(eventType),
        codeKey to value,
        nameKey to errorCode.name
    )

    constructor(value: Int, eventType: Int) : super(
        kindFor(eventType),
        codeKey to value,
        nameKey to 0
    )

    companion object {

        /**
         * Highest event type that gets its own [AnalyticsEvent.Kind].
         */
        private val MAX_CODE = 2

        /**
         * Key of the event value parameter.
         */
        private val codeKey = StringDecoder.decodeTwoKeys("", '\u00fe', '\u0000')

        /**
         * Key of the error code parameter.
         */
        private val nameKey = StringDecoder.decodeThreeKeys("", '5', '\u00c8', '\u0003')

        private fun kindFor(eventType: Int): AnalyticsEvent.Kind {
            if (eventType > MAX_CODE) {
                return AnalyticsEvent.Kind.FALLBACK
            }
            return AnalyticsEvent.Kind.of(StringDecoder.decodeTwoKeys("", '\'', '\u0002') + eventType)
        }
    }

}
