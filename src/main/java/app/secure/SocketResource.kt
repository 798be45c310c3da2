/*
 * Carries APDU traffic for a Seos resource over a plain TCP socket to the URI's host and port.
 * open must succeed before read or write are used. Each read parses one command from the bytes
 * that a single stream read delivers, and each write sends one result's bytes. Stream access and
 * closing go through Socket methods looked up by name at runtime. Any IOException is rethrown as
 * SeosResourceException.
 */
package app.secure

import android.net.Uri
import com.assaabloy.mobilekeys.api.SeosResource
import com.assaabloy.mobilekeys.api.SeosResourceException
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import textutil.NameDecoder
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.net.InetSocketAddress
import java.net.Socket

internal class SocketResource(private val parameters: NetworkParameters,
                              private val uri: Uri,
                              size: Int = 1024 * 1024
) : SeosResource {

    /**
     * The packet timeout is set as the read timeout before connecting, so a silent peer makes read
     * fail with a timeout IOException.
     */
    private val socket = Socket().apply {
        this.soTimeout = parameters.packetTimeout()
    }

    /**
     * This one buffer is reused by every read, so a single read returns at most size bytes, which
     * is 1 MiB by default.
     */
    private val buffer = ByteArray(size)

    override fun open() {
        try {
            // uri.host!! throws NullPointerException, not SeosResourceException, when the URI has
            // no host.
            socket.connect(InetSocketAddress(uri.host!!, uri.port), parameters.connectionTimeout())
        }
        catch (e: IOException) {
            throw SeosResourceException(StringCipher.decodeTableKeyed("", '{', '$', '\u0001'), e)
        }
    }

    override fun read(): ApduCommand? {
        try {
            val inputStream = Socket::class.java.getMethod(NameDecoder.decode("", 'f', '\u00d3', '\u0001')).let {
                try {
                    it(socket) as InputStream
                } catch (e: InvocationTargetException) {
                    // Unwrapping the reflected call's failure lets an IOException from the invoked
                    // method reach the outer catch.
                    throw e.cause!!
                }
            }
            val length = inputStream.read(buffer)
            // A result of -1 means the peer closed the stream and yields null. For example, 12
            // bytes read are parsed as buffer[0..12).
            return if (length != -1) ApduCommand.parse(buffer.copyOfRange(0, length)) else null
        }
        catch (e: IOException) {
            throw SeosResourceException(StringCipher.decodeKeyed("", '\u009d', '\u0001'), e)
        }
    }

    override fun write(result: ApduResult) {
        try {
            val outputStream = Socket::class.java.getMethod(NameDecoder.decode("", '~', '\u0098', '\u0000')).let {
                try {
                    it(socket) as OutputStream
                } catch (e: InvocationTargetException) {
                    throw e.cause!!
                }
            }
            // The full byte array of the result is written with no added framing or length prefix.
            outputStream.write(result.toBytes())
        }
        catch (e: IOException) {
            throw SeosResourceException(StringCipher.decodeTableKeyed("", '\'', 'C', '\u0002'), e)
        }
    }

    override fun close() {
        try {
            // Closing uses the same by-name lookup, and the invoked method's return value is
            // discarded.
            Socket::class.java.getMethod(NameDecoder.decode("", 'H', '&', '\u0000')).let {
                try {
                    it(socket)
                } catch (e: InvocationTargetException) {
                    throw e.cause!!
                }
            }
        }
        catch (e: IOException) {
            throw SeosResourceException(StringCipher.decodeTableKeyed("", 'H', '\u00d8', '\u0002'), e)
        }
    }
}
