package app.secure

/**
 * Parameters of a reader connection: timeouts (ms) of the session's timers, the end-of-transmission answer,
 * MTU negotiation and how the GATT connection is opened. Kotlin, so that implementations may override
 * [connectionPriority] as a property.
 */
interface Config {
    /** Connection priority to request, one of BluetoothGatt.CONNECTION_PRIORITY_*, or -1 for none. */
    val connectionPriority: Int

    fun shouldNegotiateMtu(): Boolean
    fun getConnectionTimeout(): Int
    fun getDisconnectionTimeout(): Int
    fun getApduTimeout(): Int
    fun getApduFragmentTimeout(): Int
    fun getEotPayload(): ByteArray
    fun autoConnect(): Boolean
    fun transportFlags(): Int
    fun physicalFlags(): Int

    /** When the connection priority is requested: at once after connecting starts, or once connected. */
    enum class PriorityMode {
        HIGH_PRIORITY,
        LOW_POWER
    }
}
