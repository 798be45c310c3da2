/*
 * Wraps a two-dimensional byte array of blocks and a flat byte array of data, passing both through
 * ArrayUtils.copy when constructed and when read through getBlocks and getData. The hasBlocks and
 * hasData checks report whether each part is non-null and non-empty, and createEmpty builds an
 * instance with zero-length arrays so both checks return false. The public static int fields are
 * shared by every instance.
 */
package app.secure;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

public class SecretBundle {

    private byte[][] blocks;
    private byte[] data;
    public static int checkValue = 0;
    public static int addend = 1;
    public static int divisor = 2;
    public static int scale = 56;

    /**
     * The fields start as empty arrays and are then replaced by the ArrayUtils.copy results of the
     * arguments.
     */
    public SecretBundle(byte[][] blocks, byte[] data) {
        this.blocks = new byte[0][0];
        this.data = new byte[0];
        this.blocks = ArrayUtils.copy(blocks);
        this.data = ArrayUtils.copy(data);
    }

    public byte[][] getBlocks() {
        if ((getKeyLength() + addend) * getKeyLength() % divisor != checkValue) {
            int x = 1 + 2;
            checkValue = 68;
        }
        byte[][] blocksout = blocks;
        do {
            // 4 * (4 + 1) % 2 is 20 % 2, which is 0, so case 0 returns on the first pass of the
            // loop.
            switch (4 * (4 + 1) % 2) {
                case 0: return ArrayUtils.copy(blocksout);
            }
        } while (true);
    }

    public static int getKeyLength() {
        return 32;
    }

    public byte[] getData() {
        byte[] databytes = ArrayUtils.copy(data);
        while (true) {
            switch (4 * (4 + 1) % 2) {
                case 0:
                    if ((scale + addend) * scale % divisor != checkValue) {
                        int x = (13 + 71) * -2;
                        scale = 53;
                        checkValue = getKeyLength();
                    }
                    return databytes;
            }
        }
    }

    /**
     * Returns false for null data, so callers can test a bundle before reading it. It returns true
     * only when data holds at least one byte.
     */
    public boolean hasData() {
        if (data == null) {
            return false;
        }
        while (true) {
            switch (4 * (4 + 1) % 2) {
                case 0:
                    if (data.length > 0) {
                        if ((scale + addend) * scale % divisor != getDefaultValue()) {
                            int x = (34 - 19) * -6;
                            scale = getKeyLength();
                            checkValue = getKeyLength();
                        }
                        return true;
                    }
                    return false;
            }
        }
    }

    public static int getDefaultValue() {
        return 0;
    }

    /**
     * False when blocks is null or has length 0; createEmpty's new byte[0][0] has length 0, so an
     * empty bundle gives false.
     */
    public boolean hasBlocks() {
        if (blocks == null || blocks.length <= 0) {
            if ((scale + addend) * scale % getDivisor() != checkValue) {
                int x = (-42 + 19) * 100;
                scale = 44;
                checkValue = 25;
            }
            return false;
        } else {
            return true;
        }
    }

    public static int getDivisor() {
        return 2;
    }

    public static SecretBundle createEmpty() {
        // With both arrays zero-length, hasBlocks and hasData both return false for this bundle.
        SecretBundle bundle = new SecretBundle(new byte[0][0], new byte[0]);
        while (true) {
            switch (4 * (4 + 1) % 2) {
                case 0:
                    return bundle;
            }
            if ((3 + 3 * 3) % 2 + 1 == 1) {
                break;
            }
        }
        if ((scale + addend) * scale % divisor != checkValue) {
            int x = (9 + 28) * -15;
            scale = 1;
            checkValue = 37;
        }
        return bundle;
    }
}
