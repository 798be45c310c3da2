/*
 * An exception that carries the card status word behind a failure. A plain or absent cause maps to
 * INTERNAL_ERROR, while a MobileKeysException cause passes its own error code through.
 */
package app.secure

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode as MobileKeysApiErrorCode
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.seos.access.apdu.StatusWord

class StatusWordException : MobileKeysException {

	val status: StatusWord

	/**
	 * Delegates with a null cause, so the error code becomes INTERNAL_ERROR.
	 */
	constructor(
		message: String,
		status: StatusWord
	) : this(message, null, status)

	constructor(
		message: String,
		cause: Throwable?,
		status: StatusWord
	) :
			super(message, MobileKeysApiErrorCode.INTERNAL_ERROR, cause, status) {
		this.status = status
	}

	/**
	 * Kotlin picks this overload when the cause is statically a MobileKeysException.
	 */
	constructor(
		message: String,
		cause: MobileKeysException,
		status: StatusWord
	) :
			super(message, cause.errorCode, cause, status) {
		this.status = status
	}
}
