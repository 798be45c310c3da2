package app.secure

import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.util.Collections

/**
 * Wrapper of the [ApiException].
 * Exception message and error code name are added to event parameters.
 *
 * @param exception ApiException
 */
class ApiErrorInfo(exception: ApiException?) : EventParams(
    AnalyticsEvent.Kind.ERROR,
    messageKey to (exception?.let { ErrorMessages.messageOf(it) } ?: ""),
    errorCodeKey to (exception?.errorCode?.name ?: "")
) {

    override val numericParams: Map<String, Number>
        get() = Collections.singletonMap<String, Number>(countKey, 1)

    companion object {

        /**
         * Key of the error code string parameter.
         */
        private val errorCodeKey = StringDecoder.decodeTwoKeys("", '\u007f', '\u0004')

        /**
         * Key of the exception message string parameter.
         */
        private val messageKey = StringDecoder.decodeThreeKeys("", '\u00c0', '\u000c', '\u0000')

        /**
         * Key within [getNumericParams] where the count of events is placed.
         */
        private val countKey = StringDecoder.decodeThreeKeys("", 'c', '{', '\u0001')
    }
}
