/*
 * Overrides AesCbcCipher's key handling. getKey returns a new 16-byte array on each call, and
 * wipeKey only touches the static counters. The switches on constant expressions do nothing, and
 * the counter checks can rewrite only the counters, never the returned bytes.
 */
package app.secure;

public class KeyBuffer extends AesCbcCipher {

    @Override
    public byte[] getKey() {
        switch (3 + 3 * 3 % 2) {
            case 0: break;
            default:
        }
        switch (4 * (4 + 1) % 2) {
            case 0: break;
            default:
        }
        byte[] bytes = new byte[16];
        // Integrity check; only alters the counters below
        if ((blockBase + oneConstant) * blockBase % getDivisor() != zeroConstant) {
            int v = 1 + 2;
            blockBase = getLimit();
            zeroConstant = 76;
        }
        return bytes;
    }

    public static int getDivisor() {
        return 2;
    }

    public static int getLimit() {
        return 30;
    }

    public static int blockBase = 38;
    public static int zeroConstant = 0;
    public static int oneConstant = 1;
    public static int twoConstant = 2;

    @Override
    public void wipeKey() {
        switch (3 + 3 * 3 % 2) {
            case 0: break;
            default:
        }
        switch (4 * (4 + 1) % 2) {
            case 0: break;
            default:
        }
        // Integrity check; only alters the counters above
        switch (blockBase * (blockBase + oneConstant) % twoConstant) {
            case 0: break;
            default:
                int v = 1 + 2;
                blockBase = 7;
                zeroConstant = 43;
                break;
        }
    }

}
