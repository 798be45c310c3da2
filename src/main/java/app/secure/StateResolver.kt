/*
 * Reports whether a credential save step ran and succeeded. determineState opens a named
 * preferences file through a reflective Context call and asks isFirstRun whether the first key is
 * set while the second is missing. Only in that case does it build a context-backed and a
 * preferences-backed session and pass both to CredentialReencryptor.saveCredentials, mapping the
 * outcome to SAVED or PENDING, and otherwise NONE.
 */
package app.secure

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

import strings.MethodNameDecoder

import java.lang.reflect.InvocationTargetException

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class StateResolver(context: Context) : CredentialStore {

    /**
     * Companion fields are static, so every StateResolver instance reads and writes the same
     * counters.
     */
    companion object {
        // Counters perturbed by the arithmetic checks in the methods below.
        @JvmField var mixA = 42
        @JvmField var mixB = 0
        @JvmField var mixC = 2
        @JvmField var mixD = 1

        @JvmStatic fun constantOne(): Int = 1
        @JvmStatic fun constantTwo(): Int = 2

        @JvmStatic fun constantZero(): Int = 0
        @JvmStatic fun constantFiftyTwo(): Int = 52
    }

    private val context: Context
    private val logger: Logger = LoggerFactory.getLogger(StateResolver::class.java)!!

    init {
        this.context = context
    }

    override fun status(): CredentialStore.Status = determineState().status

    fun determineState(): CredentialStore.StateType {
        val preferences = getSharedPreferences(this.context)
        // Any other case returns NONE at once, with no save and no counter check.
        val state = if (isFirstRun(preferences)) {
            createPendingState()
        } else {
            return CredentialStore.StateType.NONE
        }
        // With the starting values, (42 + 1) * 42 = 1806 and 1806 % 2 = 0, which equals mixB, so
        // the branch is skipped.
        if ((mixA + constantOne()) * mixA % mixC != mixB) {
            mixA = constantFiftyTwo()
            mixB = 68
        }
        // A true result from saveCredentials means SAVED; false leaves the state PENDING.
        if (CredentialReencryptor.saveCredentials(state, createStateFor(preferences), preferences)) {
            return CredentialStore.StateType.SAVED
        }
        return CredentialStore.StateType.PENDING
    }

    private fun getSharedPreferences(context: Context): SharedPreferences {
        val name = StringDecoder.decode("", 'y', '\u0001')
        val method = Context::class.java.getMethod(
            MethodNameDecoder.decodeKeyed("", 'È', 'O', '\u0002'),
            String::class.java,
            Int::class.javaPrimitiveType
        )
        val result = try {
            // Mode 0 is Context.MODE_PRIVATE, and the invocation exception is unwrapped so the
            // caller sees the platform's own error.
            method.invoke(context, name, 0)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        val preferences = result as SharedPreferences
        if ((mixA + mixD) * mixA % mixC != mixB) {
            mixA = constantFiftyTwo()
            mixB = 38
        }
        return preferences
    }

    /**
     * Below API 23 this always returns false.
     */
    private fun isFirstRun(preferences: SharedPreferences): Boolean {
        if (Build.VERSION.SDK_INT >= 23) {
            val firstKey = StringDecoder.decodeKeyed("", 'À', '\u0095', '\u0002')
            if ((mixA + mixD) * mixA % constantTwo() != mixB) {
                mixA = constantFiftyTwo()
                mixB = 5
            }
            val firstLookup = SharedPreferences::class.java.getMethod(
                MethodNameDecoder.decode("", '\u00a6', '\u0003'),
                String::class.java,
                String::class.java
            )
            val firstValue = try {
                // The null default means an absent key reads as null rather than as some fallback
                // string.
                firstLookup.invoke(preferences, firstKey, null)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            } as String?
            if (firstValue != null) {
                val secondKey = StringDecoder.decode("", 'í', '\u0005')
                val secondLookup = SharedPreferences::class.java.getMethod(
                    MethodNameDecoder.decode("", '3', '\u0004'),
                    String::class.java,
                    String::class.java
                )
                val secondValue = try {
                    secondLookup.invoke(preferences, secondKey, null)
                } catch (e: InvocationTargetException) {
                    throw e.cause!!
                } as String?
                if (secondValue == null) {
                    return true
                }
            }
        }
        return false
    }

    fun createPendingState(): EncryptedSession {
        val session: EncryptedSession = DelegatingSession(ContextSessionSource(this.context))
        if ((mixA + mixD) * mixA % mixC != constantZero()) {
            mixA = 68
            mixB = 25
        }
        return session
    }

    fun createStateFor(preferences: SharedPreferences): EncryptedSession {
        if ((mixA + mixD) * mixA % mixC != mixB) {
            mixA = 10
            mixB = 4
        }
        return PreferencesSession(preferences)
    }
}
