/*
 * Holds a byte value that can be set from bytes or a BigInteger and read back as copies or as an
 * unsigned BigInteger. The backing array is created on the first set and sized by that first
 * length. It goes in CLEAR_ON_DESELECT transient memory for storage types 1 and 2 and is an
 * ordinary array otherwise. ready turns true on any set and false on clear, and every read throws
 * CryptoException.UNINITIALIZED_KEY until it is true.
 */
package app.secure;

import java.math.BigInteger;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;

import org.bouncycastle.util.BigIntegers;

public final class ValueBuffer {
    private byte[] buffer;
    private boolean ready;
    /**
     * Only the no-argument and byte constructors set this, so buffers built from bytes or a
     * BigInteger keep 0 and get an ordinary array.
     */
    private byte storageType;

    public ValueBuffer() {
        this((byte) 0);
    }

    public ValueBuffer(final byte storageType) {
        ready = false;
        this.storageType = storageType;
    }

    public ValueBuffer(final BigInteger value) {
        // toByteArray gives the signed two's-complement form, so a positive value whose top bit is
        // set keeps a leading zero byte, unlike setBigInteger.
        this(value.toByteArray(), (short) 0, (short) value.toByteArray().length);
    }

    public ValueBuffer(final byte[] bytes, final short offset, final short length) {
        setBytesRange(bytes, offset, length);
    }

    public final void setBigInteger(final BigInteger value) {
        // Always stores 32 big-endian bytes, left-padded with zeros, so a buffer first filled this
        // way has length 32.
        setBytes(BigIntegers.asUnsignedByteArray(32, value));
    }

    public final void setBytes(final byte[] bytes) {
        setBytesRange(bytes, (short) 0, (short) bytes.length);
    }

    public final void setBytesRange(final byte[] bytes, final short offset,
            final short length) {
        // Only the first call sizes the array. Later calls copy length bytes into it from index 0,
        // so they must not exceed the first length, and shorter ones leave the earlier trailing
        // bytes in place.
        if (buffer == null) {
            switch (storageType) {
            case 1:
                buffer = JCSystem.makeTransientByteArray(length,
                        JCSystem.CLEAR_ON_DESELECT);
                break;
            case 2:
                buffer = JCSystem.makeTransientByteArray(length,
                        JCSystem.CLEAR_ON_DESELECT);
                break;
            default:
                buffer = new byte[length];
                break;
            }
        }

        Util.arrayCopy(bytes, offset, buffer, (short) 0, length);
        ready = true;
    }

    public final BigInteger getBigInteger() {
        if (!ready) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        // Reads the whole array as a non-negative big-endian number, so leading zero padding does
        // not change the value.
        return BigIntegers.fromUnsignedByteArray(buffer);
    }

    public final byte[] getBytes(final byte storageType) {
        if (!ready) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        // The storageType argument here is the clearing event for the returned transient copy and
        // is separate from the field of the same name.
        final byte[] result = JCSystem.makeTransientByteArray((short) buffer.length,
                storageType);
        copyTo(result, (short) 0);
        return result;
    }

    public final short copyTo(final byte[] buffer, final short offset) {
        if (!ready) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        // The target needs room for the whole stored array after offset, and the full array length
        // is returned as the count copied.
        if (buffer.length - offset < this.buffer.length) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        Util.arrayCopy(this.buffer, (short) 0, buffer, offset,
                (short) this.buffer.length);
        return (short) this.buffer.length;
    }

    public final void clear() {
        // Zeroes the contents but keeps the array, so the next set reuses it at its original size.
        if (buffer != null) {
            Util.arrayFillNonAtomic(buffer, (short) 0, (short) buffer.length,
                    (byte) 0x00);
        }
        ready = false;
    }

    public final boolean isReady() {
        return ready;
    }
}
