/*
 * Implements the Java Card DSA key interfaces over three BigIntegerBuffers for P, Q and G, and
 * converts between card byte ranges and Bouncy Castle parameters. The key counts as initialized
 * once all three are set. The subclass adds its own value through setParameters. Type and size are
 * fixed at construction.
 */
package app.secure;

import javacard.security.CryptoException;
import javacard.security.DSAKey;
import javacard.security.Key;
import javacard.security.KeyBuilder;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAParameters;

/** A DSA key's type, size and domain (P, Q, G); the subclass adds its own value. */
public abstract class DsaKeyBase implements Key, DSAKey {

	private final byte type;
	private final short size;
	private final BigIntegerBuffer p = new BigIntegerBuffer();
	private final BigIntegerBuffer q = new BigIntegerBuffer();
	private final BigIntegerBuffer g = new BigIntegerBuffer();

	protected DsaKeyBase(byte type, short size) {
		this.type = type;
		this.size = size;
	}

	protected DsaKeyBase(DSAKeyParameters parameters) {
		// A key built from Bouncy Castle parameters is typed as a public DSA key, and its size is
		// the bit length of P, e.g. 1024 for a 1024-bit prime.
		this(KeyBuilder.TYPE_DSA_PUBLIC, (short) parameters.getParameters().getP().bitLength());
		p.setBigInteger(parameters.getParameters().getP());
		q.setBigInteger(parameters.getParameters().getQ());
		g.setBigInteger(parameters.getParameters().getG());
	}

	public abstract void setParameters(CipherParameters keyParameters);

	public CipherParameters toCipherParameters() {
		// Throws UNINITIALIZED_KEY unless P, Q and G are all set; the result carries only the
		// domain, with its private flag false.
		if (!isInitialized())
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		return new DSAKeyParameters(false, new DSAParameters(p.getBigInteger(), q.getBigInteger(), g.getBigInteger()));
	}

	@Override
	public boolean isInitialized() {
		return p.isReady() && q.isReady() && g.isReady();
	}

	@Override
	public void clearKey() {
		// Only the domain is dropped; type and size stay as constructed.
		p.clear();
		q.clear();
		g.clear();
	}

	@Override
	public byte getType() {
		return type;
	}

	@Override
	public short getSize() {
		return size;
	}

	@Override
	public void setP(byte[] source, short offset, short length) {
		p.setBytesRange(source, offset, length);
	}

	@Override
	public void setQ(byte[] source, short offset, short length) {
		q.setBytesRange(source, offset, length);
	}

	@Override
	public void setG(byte[] source, short offset, short length) {
		g.setBytesRange(source, offset, length);
	}

	@Override
	public short getP(byte[] out, short offset) {
		return p.copyTo(out, offset);
	}

	@Override
	public short getQ(byte[] out, short offset) {
		return q.copyTo(out, offset);
	}

	@Override
	public short getG(byte[] out, short offset) {
		return g.copyTo(out, offset);
	}
}
