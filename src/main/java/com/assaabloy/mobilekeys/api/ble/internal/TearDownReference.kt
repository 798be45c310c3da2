/*
 * A mutable property reference bound to one BleReaderSession. It reads and writes that session's
 * connectionHandler through the MutablePropertyReference0 machinery.
 */
package com.assaabloy.mobilekeys.api.ble.internal

import app.secure.BaseAdvertiser
import app.secure.BleReaderSession
import app.secure.StringDecoder
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

class TearDownReference(session: BleReaderSession) :
    MutablePropertyReference0(session) {
    override fun get(): Any? {
        // receiver is the session given to the constructor, cast back to its type.
        return (receiver as BleReaderSession).connectionHandler
    }

    override val name: String
        get() = StringDecoder.decode("", '\u00d5', '\u0005')

    override fun getOwner(): KDeclarationContainer {
        // Names BleReaderSession as the declaring container for reflection.
        return BleReaderSession::class
    }

    /**
     * The value must be a non-null BaseAdvertiser. Anything else, null included, makes the cast
     * throw.
     */
    override fun set(value: Any?) {
        (receiver as BleReaderSession).connectionHandler = value as BaseAdvertiser
    }

    override fun getSignature(): String {
        return StringDecoder.decodeWithKey("", '\u00f2', '\u00f5', '\u0002')
    }
}
