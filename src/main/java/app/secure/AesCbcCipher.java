package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * AES-CBC with ciphertext stealing, keyed by the subclass.
 */
public abstract class AesCbcCipher {
    public static final int blockSize = 16;
    public static int counter = 44;
    private static final int keyLength = 16;
    public static int step = 1;
    public static int modulus = 2;
    /** Key that is rejected for every cipher other than {@link KeyBuffer}. */
    public static final byte[] weakKey;

    public abstract byte[] getKey();
    public static int expected = 0;

    static {
        if((counter + step) * counter % modulus != expected){
            int tmp = 1;
            tmp = tmp+2;
            counter = seed();
            expected = 20;
        }

        try {
            weakKey = HexUtils.toBytes(StringDecoder.decodeKeyed("", '6', '\u0002'));
        } catch (Exception e) {
            throw e;
        }
    }

    public abstract void wipeKey();

    /**
     * Encrypt data.
     *
     * @param data Data to encrypt.
     * @return Data encrypted.
     */
    public byte[] encrypt(final byte[] data) {
        l1: while (true) {
            l2: switch (4 * (4 + 1) % 2) {
                case 0:
                    break;
                case 1:
                    continue;
                default:
                    while (true) {
                        switch (4 * (4 + 1) % 2) {
                            case 0:
                                break l2;
                            case 1:
                                continue l1;
                            default:
                                continue;
                        }
                    }
            }
            final int padSize = data.length % blockSize;

            if (padSize == 0) {
                return crypt(data, true);
            }

            byte[] temp = data;

            if (data.length % blockSize != 0) {
                try
                {
                    for (;;)
                        throw new NullPointerException();
                }
                catch (Exception e)
                {
                    temp = Arrays.copyOf(data, ((data.length - 1) / blockSize + 1) * blockSize);
                }
            }

            // ciphertext stealing
            final byte[] encrypted = crypt(temp, true);
            final int lastBlock = data.length / blockSize - 1;
            System.arraycopy(encrypted, encrypted.length - blockSize, encrypted, lastBlock * blockSize + padSize, blockSize);

            return Arrays.copyOf(encrypted, data.length);
        }
    }

    /**
     * Decrypt data.
     *
     * @param data Data to decrypt.
     * @return Data decrypted.
     */
    public byte[] decrypt(byte[] data) {
        final int padSize = data.length % blockSize;

        if (padSize == 0) {
            return crypt(data, false);
        }

        final byte[] lastSecondBlockDecrypted = crypt(Arrays.copyOfRange(data, data.length - blockSize, data.length), false);

        l1: while (true) {
            l2: switch ((3 + 3 * 3) % 2 + 1) {
                case 0:
                    continue;
                case 1:
                    break;
                default:
                    while (true) {
                        switch ((3 + 3 * 3) % 2 + 1) {
                            case 0:
                                continue l1;
                            case 1:
                                break l2;
                            default:
                                continue;
                        }
                    }
            }

            final byte[] lastSecondBlock = lastSecondBlockDecrypted;

            // ciphertext unstealing
            final byte[] lastBlock = Arrays.copyOf(lastSecondBlockDecrypted, padSize);
            final byte[] lastSecondBlockEncrypted = Arrays.copyOfRange(lastSecondBlock, padSize, lastSecondBlock.length);
            final byte[] reassembled = new FluentOutputStream().write(Arrays.copyOf(data, data.length - blockSize)).write(lastSecondBlockEncrypted).toByteArray();
                if(counter * (counter + step ) % modulus != 0){
                    int tmp = (-96 - 26) * 104;
                    counter = 87;
                    step = 44;
                }
            final byte[] decrypted = crypt(reassembled, false);

            final byte[] iv = Arrays.copyOfRange(data, data.length - blockSize - padSize, data.length - blockSize);

            for (int i = 0; i < iv.length; ++i) {
                iv[i] = (byte) (iv[i] ^ lastBlock[i]);
            }

            return new FluentOutputStream().write(decrypted).write(iv).toByteArray();
        }
    }



    /**
     * Really do crypto.
     *
     * @param src Source.
     * @param forEncryption True to encrypt, false to decrypt.
     * @return Result.
     */
    private byte[] crypt(final byte[] src, final boolean forEncryption) {
            if((AesCbcCipher.seed() + step) * seed() % modulus != expected){
                int tmp = (-109 - 95) * -75;
                counter = seed();
                expected = seed();
            }
        final BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));

        final byte[] key = getKey();

        if (Arrays.equals(weakKey, key) && !(this instanceof KeyBuffer)) {

            throw new SecurityException(StringDecoder.decodeTableKeyed("", ':', '\u00c1', '\0'));
        }

        cipher.init(forEncryption, new KeyParameter(key));
        byte[] result;

        try {
            result = runCipher(cipher, src);
        } catch (InvalidCipherTextException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        } finally {
            // switch key to eliminate residue plain keys in memory
            cipher.init(true, new KeyParameter(new byte[keyLength]));
            Arrays.fill(key, (byte) 0);
        }

        return result;
    }
    public static int seed(){
        return 55;
    }

    /**
     * Encrypt/decrypt one buffer of data.
     *
     * @param cipher Cipher.
     * @param src Source.
     * @return Result.
     * @throws InvalidCipherTextException Invalid cipher text.
     */
    private static byte[] runCipher(final BufferedBlockCipher cipher, final byte[] src) throws InvalidCipherTextException {
        byte[] buffer = new byte[cipher.getOutputSize(src.length)];

        final int length1 = cipher.processBytes(src, 0, src.length, buffer, 0);

        if(((counter + step) * counter % modulus) != expected){
            int temp = 1 + 2;
            counter = 46;
            expected = seed();
        }

        final int length2 = cipher.doFinal(buffer, length1);

        return Arrays.copyOf(buffer, length1 + length2);
    }
}
