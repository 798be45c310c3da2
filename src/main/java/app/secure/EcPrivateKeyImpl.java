/*
 * Holds an EC private scalar S in a BigIntegerBuffer on top of EcKeyBase, filled from Bouncy
 * Castle parameters or from Java Card byte ranges. It turns S back into Bouncy Castle parameters
 * once both the base key and the scalar are set.
 */
package app.secure;

import javacard.security.CryptoException;
import javacard.security.ECPrivateKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

public class EcPrivateKeyImpl extends EcKeyBase implements ECPrivateKey {

	public BigIntegerBuffer keyData = new BigIntegerBuffer();

	public EcPrivateKeyImpl(byte keyClass, short keyLength) {
		super(keyClass, keyLength);
	}

	public EcPrivateKeyImpl(ECPrivateKeyParameters privKey) {
		super(privKey);
		loadParameters(privKey);
	}

	@Override
	public void loadParameters(CipherParameters params) {
		// Any other parameter type fails this cast with ClassCastException.
		ECPrivateKeyParameters privKey = (ECPrivateKeyParameters) params;
		keyData.setBigInteger(privKey.getD());
	}

	@Override
	public void setS(byte[] buffer, short start, short length) throws CryptoException {
		keyData.setBytesRange(buffer, start, length);
	}

	@Override
	public short getS(byte[] buffer, short start) throws CryptoException {
		return keyData.copyTo(buffer, start);
	}

	@Override
	public boolean isInitialized() {
		// Both the base key state and the scalar must be set.
		return isLoaded() && keyData.isReady();
	}

	@Override
	public void clearKey() {
		super.clearKey();
		keyData.clear();
	}

	@Override
	public CipherParameters toParameters() {
		// Throws UNINITIALIZED_KEY instead of building parameters from a missing scalar.
		if (!isInitialized()) {
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		}
		return new ECPrivateKeyParameters(keyData.getBigInteger(), getDomainParameters());
	}
}
