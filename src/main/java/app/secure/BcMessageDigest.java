/*
 * Adapts the Java Card MessageDigest interface to a Bouncy Castle digest picked once from the
 * algorithm id. Update, doFinal and reset all go to that one digest, so input builds up across
 * update calls until doFinal or reset.
 */
package app.secure;

import javacard.security.CryptoException;
import javacard.security.MessageDigest;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;

public class BcMessageDigest extends MessageDigest {

	private Digest digest;
	private byte algorithmId;
	
	public BcMessageDigest(byte algorithmId) {
		this.algorithmId = algorithmId;
		// Any other id throws NO_SUCH_ALGORITHM, so no instance is ever built without a digest.
		switch (algorithmId) {
			case ALG_MD5:
				digest = new MD5Digest();
				break;
			case ALG_SHA:
				digest = new SHA1Digest();
				break;
			case ALG_SHA_256:
				digest = new SHA256Digest();
				break;
			case ALG_RIPEMD160:
				digest = new RIPEMD160Digest();
				break;
			default:
				CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
		} 
	}

	@Override
	public byte getAlgorithm() {
		return algorithmId;
	}

	@Override
	public byte getLength() {
		// Digest sizes are 16, 20, 32 or 20 bytes, all within byte range, so the cast keeps the
		// value.
		return (byte)digest.getDigestSize();
	}

	@Override
	public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) {
		digest.update(inBuff, inOffset, inLength);
		// Bouncy Castle's doFinal writes the hash at outOffset, returns its length and leaves the
		// digest reset for the next message.
		return (short)digest.doFinal(outBuff, outOffset);
	}

	@Override
	public void update(byte[] inBuff, short inOffset, short inLength) {
		digest.update(inBuff, inOffset, inLength);
	}

	@Override
	public void reset() {
		digest.reset();
	}

	
}
