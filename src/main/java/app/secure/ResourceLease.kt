/*
 * Gives exclusive ownership to one object at a time, with an optional cooldown after release
 * before anyone can take it again. Every method synchronizes on the instance. Ownership is
 * compared by identity, so release and isOwnedBy match only the exact object that won tryAcquire.
 */
package app.secure

class ResourceLease constructor(private val clock: Clock = DefaultClock()) {

    private var owner: Any? = null
    private var acquiredAt = 0L
    private var cooldownUntil = 0L

    @Synchronized
    fun tryAcquire(next: Any): Boolean {
        val now = clock.currentTime()
        // Both conditions are required. The lease must be free, and any cooldown from the last
        // release must have passed.
        if (owner == null && now >= cooldownUntil) {
            owner = next
            acquiredAt = now
            return true
        }
        // Fails when the current owner has held the lease longer than the timeout.
        check(now < cooldownUntil || now <= acquiredAt + DEFAULT_LEASE_TIMEOUT_MS) {
            "${StringDecoder.decode("", '\u00f9', '\u0005')}$acquiredAt${StringDecoder.decode("", '\u0003', '\u0003')}$cooldownUntil${StringDecoder.decode("", '<', '\u0000')}$owner"
        }
        return false
    }

    @JvmOverloads
    @Synchronized
    fun release(previous: Any, cooldownMs: Long = 0L): Boolean {
        // An equal but distinct object cannot release.
        if (owner !== previous) return false
        val now = clock.currentTime()
        owner = null
        // Example: releasing at 5000 with cooldownMs 3000 blocks tryAcquire until the clock reads
        // 8000. The default of 0 allows immediate reacquisition.
        cooldownUntil = now + cooldownMs
        return true
    }

    @Synchronized
    fun isOwnedBy(next: Any): Boolean = owner === next

    companion object {
        const val DEFAULT_LEASE_TIMEOUT_MS = 20_000L
    }
}
