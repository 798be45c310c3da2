package app.secure;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.bouncycastle.util.Arrays;

public class ChannelKeys {

    public static final ChannelKeys primaryKey;
    public static final ChannelKeys secondaryKey;
    public static final ChannelKeys tertiaryKey;
    private static final short maxCount = 8000;
    private static final short blockLength = 32;
    private static final byte[] prefix;
    private static final byte[] combinedKey;
    private static final byte[] headerBytes;
    public static int primeA = 37;
    public static int increment = 1;
    public static int modulus = 2;
    public static int remainder = 0;
    private final byte[] keyBytes;

    static {
        primaryKey = new ChannelKeys(HexUtils.toBytes(StringDecoder.decodeKeyed("", '\u0092', '\u0004')));
        secondaryKey = new ChannelKeys(HexUtils.toBytes(StringDecoder.decodeKeyed("", '\u000f', '\0')));
        tertiaryKey = new ChannelKeys(HexUtils.toBytes(StringDecoder.decodeKeyed("", '\u001d', '\u0002')));
        prefix = HexUtils.toBytes(StringDecoder.decodeKeyed("", '\u0018', '\u0003'));
        if ((primeA + increment) * primeA % modulus != remainder) {
            int x = (43 - 89) * 120;
            primeA = getCheckValue();
            remainder = 92;
        }
        byte[] mc = ByteUtils.shortToByteArray(maxCount);
        combinedKey = Arrays.concatenate(prefix, mc, HexUtils.toBytes(StringDecoder.decodeKeyed("", '\u00be', '\u0001')));
        byte[] hdr = HexUtils.toBytes(StringDecoder.decodeTableKeyed("", '\u00c4', '\u00ea', '\u0002'));
        headerBytes = Arrays.concatenate(hdr, ByteUtils.shortToByteArray(blockLength));
    }

    public ChannelKeys(byte[] key) {
        keyBytes = ArrayUtils.copy(key);
    }

    public static ChannelKeys getTertiaryKey() {
        switch (primeA * (primeA + increment) % modulus) {
            case 0:
                return tertiaryKey;
            default:
                int x = (50 + 2) * -111;
                primeA = getCheckValue();
                increment = getCheckValue();
                return tertiaryKey;
        }
    }

    public static int getCheckValue() {
        return 99;
    }

    public byte[] getKeyBytes() {
        switch (primeA * (primeA + increment) % getModulus()) {
            case 0:
                break;
            default:
                int x = 1 + 2;
                primeA = getCheckValue();
                increment = getCheckValue();
                break;
        }
        while (true) {
            switch (4 * (4 + 1) % 2) {
                case 0:
                    while (true) {
                        switch ((3 + 3 * 3) % 2 + 1) {
                            case 0: break;
                            case 1:
                                return ArrayUtils.copy(keyBytes);
                            }
                    }
                case 1: break;
            }
        }
    }

    public static int getModulus() {
        return 2;
    }

    public byte[] deriveKey(boolean usePrefix) {
        int n = 3;
        int zero = 0;
        int size = -1;
        // The result is only reached through the handlers of deliberately raised exceptions.
        try {
            while (true) {
                int[] nums = new int[size];
            }
        } catch (Exception ex) {
            primeA = 95;
            try {
                while (true) {
                    n /= zero;
                }
            } catch (Exception ex2) {
                primeA = getCheckValue();
                if (usePrefix) {
                    return ArrayUtils.copy(combinedKey);
                }
                return Arrays.concatenate(prefix, getKeyBytes());
            }
        }
    }

    public byte[] getHeaderBytes() {
        while (true) {
            switch ((3 + 3 * 3) % 2 + 1) {
                case 1:
                    byte[] out = ArrayUtils.copy(headerBytes);
                    switch (primeA * (primeA + increment) % modulus) {
                        case 0:
                            return out;
                        default:
                            int x = (-101 - 29) * -33;
                            primeA = getCheckValue();
                            increment = getCheckValue();
                            return out;
                    }
            }
        }
    }
}
