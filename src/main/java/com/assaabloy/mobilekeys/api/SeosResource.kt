/*
 * A channel that exchanges APDUs: open it, read incoming commands, write results back, then close
 * it. Every operation declares SeosResourceException.
 */
package com.assaabloy.mobilekeys.api

import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import java.io.Closeable

interface SeosResource : Closeable {

	@Throws(com.assaabloy.mobilekeys.api.SeosResourceException::class)
	fun open()

	@Throws(com.assaabloy.mobilekeys.api.SeosResourceException::class)
	fun read(): ApduCommand?

	@Throws(com.assaabloy.mobilekeys.api.SeosResourceException::class)
	fun write(data: ApduResult)

	@Throws(com.assaabloy.mobilekeys.api.SeosResourceException::class)
	override fun close()
}
