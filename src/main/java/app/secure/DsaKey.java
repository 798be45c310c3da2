/*
 * A Java Card DSA public key built on Bouncy Castle, where keyData holds the public value Y and
 * the base class supplies the domain parameters. Y can be set from raw bytes through setY or from
 * DSAPublicKeyParameters through setParameters, and read back with getY. toCipherParameters joins
 * Y and the base parameters into one Bouncy Castle public key once both parts are ready.
 */
package app.secure;

import javacard.security.CryptoException;
import javacard.security.DSAPublicKey;
import javacard.security.KeyBuilder;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;

public class DsaKey extends DsaKeyBase implements DSAPublicKey
{
   public IntegerValue keyData = new IntegerValue();

   public DsaKey(short length)
   {
      super(KeyBuilder.TYPE_DSA_PUBLIC, length);
   }

   public DsaKey(DSAPublicKeyParameters publicKeyParameters)
   {
      super(publicKeyParameters);
      // Stores Y from the same parameters that were passed to the base constructor.
      this.setParameters(publicKeyParameters);
   }

   @Override
   public void setParameters(CipherParameters keyParameters)
   {
      // Any parameters that are not DSA public ones fail here with a ClassCastException.
      DSAPublicKeyParameters keyParams = (DSAPublicKeyParameters)keyParameters;
      this.keyData.setBigInteger(keyParams.getY());
   }

   @Override
   public void setY(byte[] source, short offset, short length)
      throws CryptoException
   {
      this.keyData.setBytesRange(source, offset, length);
   }

   @Override
   public short getY(byte[] out, short offset)
   {
      return this.keyData.copyTo(out, offset);
   }

   @Override
   public boolean isInitialized()
   {
      return super.isInitialized() && this.keyData.isReady();
   }

   @Override
   public void clearKey()
   {
      super.clearKey();
      this.keyData.clear();
   }

   @Override
   public CipherParameters toCipherParameters()
   {
      // Fails with UNINITIALIZED_KEY unless both the base part and Y are ready.
      if(!this.isInitialized())
         CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
      return new DSAPublicKeyParameters(this.keyData.getBigInteger(), ((DSAKeyParameters)super.toCipherParameters()).getParameters());
   }
}
