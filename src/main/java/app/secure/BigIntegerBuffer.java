/*
 * Holds an unsigned big integer as magnitude bytes for the card key classes; it stays unset, and
 * isReady false, until a setter runs.
 */
package app.secure;

import java.math.BigInteger;

import javacard.framework.Util;

/** An unsigned big integer that a key keeps, set from and copied to card buffers. */
public class BigIntegerBuffer {

	private byte[] value;

	public void setBigInteger(BigInteger number) {
		byte[] bytes = number.toByteArray();
		// toByteArray gives two's complement, so 128 comes out as {0x00, 0x80}; skipping that sign
		// byte stores {0x80}, while zero keeps its single byte.
		int skip = bytes.length > 1 && bytes[0] == 0 ? 1 : 0;
		setBytesRange(bytes, (short) skip, (short) (bytes.length - skip));
	}

	public void setBytesRange(byte[] source, short offset, short length) {
		value = new byte[length];
		Util.arrayCopy(source, offset, value, (short) 0, length);
	}

	public BigInteger getBigInteger() {
		return new BigInteger(1, value);
	}

	/**
	 * out needs room for the returned count of bytes from offset.
	 */
	public short copyTo(byte[] out, short offset) {
		Util.arrayCopy(value, (short) 0, out, offset, (short) value.length);
		return (short) value.length;
	}

	public boolean isReady() {
		return value != null;
	}

	public void clear() {
		value = null;
	}
}
