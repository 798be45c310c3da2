/*
 * Holds an elliptic-curve key's type, size and prime-field domain (field prime, A, B, base point
 * G, order R, cofactor K) in the JavaCard key style, and turns that domain into a BouncyCastle
 * one. The domain is filled either from a BouncyCastle key's parameters in the second constructor,
 * or piece by piece through the setters, or by copying another key's domain. It counts as loaded
 * once field, A, B, R and G are all set; the cofactor is not checked. getDomainParameters should
 * be called only when the key is loaded, since it decodes G.
 */
package app.secure;

import java.math.BigInteger;

import javacard.security.CryptoException;
import javacard.security.ECKey;
import javacard.security.Key;
import javacard.security.KeyBuilder;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.math.ec.ECCurve;

/** An EC key's type, size and prime-field domain (field, A, B, G, R, K); the subclass adds its own value. */
public abstract class EcKeyBase implements Key, ECKey {

	private final byte type;
	private final short size;
	private final BigIntegerBuffer field = new BigIntegerBuffer();
	private final BigIntegerBuffer a = new BigIntegerBuffer();
	private final BigIntegerBuffer b = new BigIntegerBuffer();
	private final BigIntegerBuffer r = new BigIntegerBuffer();
	private byte[] g;
	private short k;

	protected EcKeyBase(byte type, short size) {
		this.type = type;
		this.size = size;
	}

	protected EcKeyBase(ECKeyParameters parameters) {
		// The type is always TYPE_EC_FP_PRIVATE here, whatever kind of key the parameters
		// describe, and the size is the field size in bits.
		this(KeyBuilder.TYPE_EC_FP_PRIVATE, (short) parameters.getParameters().getCurve().getFieldSize());
		ECDomainParameters domain = parameters.getParameters();
		field.setBigInteger(domain.getCurve().getField().getCharacteristic());
		a.setBigInteger(domain.getCurve().getA().toBigInteger());
		b.setBigInteger(domain.getCurve().getB().toBigInteger());
		r.setBigInteger(domain.getN());
		// G is kept in uncompressed point encoding, for example 1 + 2 × 32 = 65 bytes on a 256-bit
		// field.
		g = domain.getG().getEncoded(false);
		k = domain.getH().shortValue();
	}

	public abstract void loadParameters(CipherParameters params);

	public abstract CipherParameters toParameters();

	public boolean isLoaded() {
		return field.isReady() && a.isReady() && b.isReady() && r.isReady() && g != null;
	}

	public ECDomainParameters getDomainParameters() {
		// The curve takes the order and cofactor as well, so the point decoded from G belongs to a
		// curve that knows its group.
		ECCurve curve = new ECCurve.Fp(field.getBigInteger(), a.getBigInteger(), b.getBigInteger(), r.getBigInteger(), BigInteger.valueOf(k));
		return new ECDomainParameters(curve, curve.decodePoint(g), r.getBigInteger(), BigInteger.valueOf(k));
	}

	@Override
	public boolean isInitialized() {
		return isLoaded();
	}

	@Override
	public void clearKey() {
		field.clear();
		a.clear();
		b.clear();
		r.clear();
		// Type, size and K survive clearing, but isInitialized turns false until field, A, B, R
		// and G are set again.
		g = null;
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
	public void setFieldFP(byte[] buffer, short offset, short length) {
		field.setBytesRange(buffer, offset, length);
	}

	@Override
	public void setFieldF2M(short e) {
		// Only prime-field curves are kept, so either binary-field setter is rejected with
		// ILLEGAL_VALUE.
		CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	}

	@Override
	public void setFieldF2M(short e1, short e2, short e3) {
		CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	}

	@Override
	public void setA(byte[] buffer, short offset, short length) {
		a.setBytesRange(buffer, offset, length);
	}

	@Override
	public void setB(byte[] buffer, short offset, short length) {
		b.setBytesRange(buffer, offset, length);
	}

	@Override
	public void setG(byte[] buffer, short offset, short length) {
		// G is copied, so later writes to the caller's buffer leave the key unchanged.
		g = new byte[length];
		System.arraycopy(buffer, offset, g, 0, length);
	}

	@Override
	public void setR(byte[] buffer, short offset, short length) {
		r.setBytesRange(buffer, offset, length);
	}

	@Override
	public void setK(short cofactor) {
		k = cofactor;
	}

	@Override
	public short getField(byte[] buffer, short offset) {
		return field.copyTo(buffer, offset);
	}

	@Override
	public short getA(byte[] buffer, short offset) {
		return a.copyTo(buffer, offset);
	}

	@Override
	public short getB(byte[] buffer, short offset) {
		return b.copyTo(buffer, offset);
	}

	@Override
	public short getG(byte[] buffer, short offset) {
		System.arraycopy(g, 0, buffer, offset, g.length);
		return (short) g.length;
	}

	@Override
	public short getR(byte[] buffer, short offset) {
		return r.copyTo(buffer, offset);
	}

	@Override
	public short getK() {
		return k;
	}

	@Override
	public void copyDomainParametersFrom(ECKey other) {
		// A single 256-byte scratch buffer serves every component. Each getter writes at offset 0
		// and returns its length, and the matching setter reads it back before the next getter
		// overwrites it. Each component must therefore fit in 256 bytes; an uncompressed G on a
		// 521-bit field, for example, takes 1 + 2 × 66 = 133.
		byte[] buffer = new byte[256];
		setFieldFP(buffer, (short) 0, other.getField(buffer, (short) 0));
		setA(buffer, (short) 0, other.getA(buffer, (short) 0));
		setB(buffer, (short) 0, other.getB(buffer, (short) 0));
		setG(buffer, (short) 0, other.getG(buffer, (short) 0));
		setR(buffer, (short) 0, other.getR(buffer, (short) 0));
		setK(other.getK());
	}
}
