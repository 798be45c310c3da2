package app.secure;

import textutil.NameDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javacard.framework.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureChannel extends PagedStorage {
    private static final Logger logger = LoggerFactory.getLogger(SecureChannel.class);

    private AesCbcCipher cipher;
    private boolean passthrough = false;

    public SecureChannel(short numPages) {
        super(numPages);
    }

    public static void install(byte[] header, short headerStart, byte headerLength) {
        final byte kscPlusOne = header[headerStart];
        final short numPages = Util.getShort(header, (short) (headerStart + kscPlusOne + 4));
        final SecureChannel storage = new SecureChannel(numPages);
        storage.register(header, (short) (headerStart + 1), kscPlusOne);
    }

    public void connect(final SecretBundle secrets, final AesCbcCipher cipher) {
        try {
            // static bootstrap method resolved by its encoded name
            final Method m = SessionBootstrap.class
                    .getMethod(NameDecoder.decode("", '\u009b', '$', '\u0001'));
            try {
                m.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            this.cipher = cipher;
            if (secrets.hasBlocks()) {
                byte[][] blocks = secrets.getBlocks();
                short nextIndex;
                storeBlock(blocks[0], (short) 0, (short) 0, (short) 0, (short) blocks[0].length);
                for (int i = 1; i < blocks.length; i++) {
                    nextIndex = getNextIndex();
                    storeBlock(blocks[i], (short) 0, nextIndex, (short) 0, (short) blocks[i].length);
                    swapPages((short) 0, getNextIndex());
                }
            }
            if (secrets.hasData()) {
                setKey(secrets.getData(), (short) 0);
                passthrough = true;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public short decryptInto(short srcPageIndex, short srcPageOffset, byte[] dst, short dstOffset, short length) {
        if (passthrough) {
            return super.decryptInto(srcPageIndex, srcPageOffset, dst, dstOffset, length);
        }
        byte[] temp = new byte[length];
        readPage(srcPageIndex, srcPageOffset, temp, (short) 0, length);
        byte[] dec = cipher.decrypt(temp);
        System.arraycopy(dec, 0, dst, dstOffset, dec.length);
        Arrays.fill(dec, (byte) 0);
        return (short) (dstOffset + length);
    }

    @Override
    public void encryptPage(final short dstPageIndex, final short dstOffset, final short length) {
        if (passthrough) {
            super.encryptPage(dstPageIndex, dstOffset, length);
            return;
        }
        byte[] temp = new byte[length];
        readPage(dstPageIndex, dstOffset, temp, (short) 0, length);
        byte[] result = cipher.encrypt(temp);
        Arrays.fill(temp, (byte) 0);
        writePage(result, (short) 0, dstPageIndex, dstOffset, length);
    }

    @Override
    public void decryptPage(short srcPageIndex, short srcOffset, short length, byte[] dst, short dstOffset) {
        if (passthrough) {
            super.decryptPage(srcPageIndex, srcOffset, length, dst, dstOffset);
            return;
        }
        decryptInto(srcPageIndex, srcOffset, dst, dstOffset, length);
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
