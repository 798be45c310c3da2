package app.secure;

import java.util.Arrays;

/**
 * Reads the structures of a BLE advertisement one by one: a length byte, which counts the type byte and
 * the value, then the type byte and the value. A zero length ends the data.
 */
public class TlvReader {

    private final byte[] data;
    private int offset;

    public TlvReader(byte[] data) {
        this.data = data != null ? data : new byte[0];
    }

    /** The next structure, or null at the end of the data. */
    public TlvObject readObject() {
        if (offset >= data.length) {
            return null;
        }
        int length = data[offset] & 0xff;
        if (length == 0) {
            offset = data.length;
            return null;
        }
        if (offset + 1 + length > data.length) {
            throw new IllegalArgumentException("Advertisement structure at " + offset + " runs past the data");
        }
        byte type = data[offset + 1];
        byte[] value = Arrays.copyOfRange(data, offset + 2, offset + 1 + length);
        offset += 1 + length;
        return new TlvObject(type, value);
    }
}
