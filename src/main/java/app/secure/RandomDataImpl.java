/*
 * A Java Card random source backed by one SecureRandom, where every fill goes through a temporary
 * array.
 */
package app.secure;

import java.security.SecureRandom;

import javacard.security.CryptoException;
import javacard.security.RandomData;

public class RandomDataImpl extends RandomData {

	private SecureRandom random = new SecureRandom();

	@Override
	public byte getAlgorithm() {
		return ALG_SECURE_RANDOM;
	}

	@Override
	public short nextBytes(byte[] buffer, short offset, short length) throws CryptoException {
		generateData(buffer, offset, length);
		// Returns the end position, not a count: offset 4 and length 16 give 20.
		return (short) (offset + length);
	}

	@Override
	public void generateData(byte[] buffer, short offset, short length) throws CryptoException {
		byte[] rand = new byte[length];
		random.nextBytes(rand);
		System.arraycopy(rand, 0, buffer, offset, length);
	}

	@Override
	public void setSeed(byte[] buffer, short offset, short length) {
		byte[] seed = new byte[length];
		System.arraycopy(buffer, offset, seed, 0, length);
		// SecureRandom adds this seed to its existing state rather than replacing it.
		random.setSeed(seed);
	}
}
