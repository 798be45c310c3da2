package app.secure;

import java.util.Arrays;

/**
 * A command given as its bytes, read in the short form: header, then Lc and as much data as it names and the bytes
 * hold, then Le. Missing fields read as zero.
 */
public class ByteCommandApdu implements CommandApdu {

    private final byte[] bytes;
    private final byte[] data;

    public ByteCommandApdu(byte[] bytes) {
        this.bytes = bytes;
        int lc = bytes.length > 5 ? Math.min(bytes[4] & 0xFF, bytes.length - 5) : 0;
        this.data = Arrays.copyOfRange(bytes, Math.min(5, bytes.length), Math.min(5, bytes.length) + lc);
    }

    private byte at(int index) {
        return index < bytes.length ? bytes[index] : 0;
    }

    @Override
    public byte getCla() {
        return at(0);
    }

    @Override
    public byte getIns() {
        return at(1);
    }

    @Override
    public byte getP1() {
        return at(2);
    }

    @Override
    public byte getP2() {
        return at(3);
    }

    @Override
    public int getLc() {
        return data.length;
    }

    @Override
    public int getLe() {
        int index = data.length == 0 ? 4 : 5 + data.length;
        return index < bytes.length ? (bytes[index] & 0xFF) : 0;
    }

    @Override
    public byte[] getData() {
        return data;
    }
}
