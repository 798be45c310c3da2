/*
 * Hex helpers over HexUtils; toHex8 gives eight lowercase, zero-padded digits, e.g. 255 becomes
 * 000000ff and -1 becomes ffffffff.
 */
package app.secure

import com.assaabloy.mobilekeys.common.tools.HexUtils

fun ByteArray.toHex(): String =
    HexUtils.toHex(this)

fun String.toBytes(): ByteArray =
    HexUtils.toBytes(this)

fun Int.toHex8(): String =
    String.format("%08x", this)
