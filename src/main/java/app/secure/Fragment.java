package app.secure;

import java.util.Arrays;

/**
 * One fragment on the link: a header byte (type in the upper three bits, index in the lower five) and its
 * payload. Data fragments carry the index of fragments still to come; control fragments end a transmission.
 */
public class Fragment {

    public enum Type {
        SINGLE(0),
        FIRST(1),
        MIDDLE(2),
        LAST(3),
        CONTROL(4);

        private final int code;

        Type(int code) {
            this.code = code;
        }

        public static Type fromHeader(byte header) {
            int code = (header & 0xff) >>> 5;
            for (Type type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown fragment type " + code);
        }
    }

    private final Type type;
    private final int index;
    private final byte[] payload;

    public Fragment(Type type, int index, byte[] payload) {
        this.type = type;
        this.index = index & 0x1f;
        this.payload = payload != null ? payload : new byte[0];
    }

    public Type getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public byte getHeader() {
        return (byte) ((type.code << 5) | index);
    }

    /** A control fragment, which ends the transmission. */
    public boolean isFinal() {
        return type == Type.CONTROL;
    }

    /** The payload that the fragment carries, without its header. */
    public byte[] getSequence() {
        return payload.clone();
    }

    /** The fragment as sent: header byte then payload. */
    public byte[] getData() {
        byte[] data = new byte[payload.length + 1];
        data[0] = getHeader();
        System.arraycopy(payload, 0, data, 1, payload.length);
        return data;
    }

    @Override
    public String toString() {
        return type + "(" + index + ")" + Arrays.toString(payload);
    }
}
