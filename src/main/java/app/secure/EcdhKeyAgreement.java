package app.secure;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.KeyAgreement;
import javacard.security.PrivateKey;

import org.bouncycastle.crypto.BasicAgreement;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.agreement.ECDHCBasicAgreement;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

public class EcdhKeyAgreement extends KeyAgreement {

	private BasicAgreement agreement;
	private SHA1Digest kdfDigest;
	private boolean plain = false;
	private byte algorithmId;
	private EcPrivateKeyImpl privateKey;
	
	public EcdhKeyAgreement(byte algorithmId) {
		this.algorithmId = algorithmId;
		switch (algorithmId) {
			case ALG_EC_SVDP_DH_PLAIN:
				// This falls through, so PLAIN also uses ECDHBasicAgreement. The flag only skips
				// the SHA-1 step in generateSecret.
				plain = true;
			case ALG_EC_SVDP_DH:
				agreement = new ECDHBasicAgreement();
				break;
			case ALG_EC_SVDP_DHC:
				agreement = new ECDHCBasicAgreement();
				break;
			default:
				CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
		}
		kdfDigest = new SHA1Digest();
	}

	@Override
	public void init(PrivateKey privateKey) throws CryptoException {
		if (privateKey == null) {
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		}

		if (!(privateKey instanceof EcPrivateKeyImpl)) {
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		}

		// The agreement is initialised before the field is set. If toParameters throws for an
		// uninitialised key, the previously set key stays.
		agreement.init(((EcPrivateKeyImpl)privateKey).toParameters());

		this.privateKey = (EcPrivateKeyImpl)privateKey;
	}

	@Override
	public byte getAlgorithm() {
		return algorithmId;
	}

	@Override
	public short generateSecret(byte[] publicComb, short publicCombOffset, short publicCombLength,
								byte[] outBuff, short outOffset) throws CryptoException {

		//Copy the point to the beginning of a new byte array before decoding.
		byte[] pointAux = new byte[publicCombLength];
		Util.arrayCopyNonAtomic(publicComb, publicCombOffset, pointAux, (short)0, publicCombLength);
		// Curve and domain come from the private key, so the public point must be encoded for that
		// same curve.
		ECPoint point = ((ECPrivateKeyParameters)privateKey.toParameters()).getParameters().getCurve().decodePoint(pointAux);

		ECPublicKeyParameters pubKey = new ECPublicKeyParameters(point, ((ECPrivateKeyParameters)privateKey.toParameters()).getParameters());

		// The shared value is left-padded with zeros to the curve's field size; for example, a 31-byte
		// value on a 256-bit curve gains one leading zero byte.
		byte[] secret = BigIntegers.asUnsignedByteArray(agreement.getFieldSize(), agreement.calculateAgreement(pubKey));
		byte[] hash;
		if (!plain) {
			// Without the flag, the output is SHA-1 of the secret, always 20 bytes.
			hash = new byte[20];
			kdfDigest.update(secret, 0, secret.length);
			// doFinal also resets kdfDigest, ready for the next generateSecret call.
			kdfDigest.doFinal(hash, 0);
		}
		else {
			hash = secret;
		}

		// outBuff needs 20 bytes, or the field size (32 on a 256-bit curve) for PLAIN, free from outOffset.
		Util.arrayCopyNonAtomic(hash, (short)0, outBuff, outOffset, (short)hash.length);
		return (short)hash.length;
	}


}
