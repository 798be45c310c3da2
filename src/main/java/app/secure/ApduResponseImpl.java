/*
 * Wraps a response byte array and returns that same array reference from getBytes, with no copy
 * made.
 */
package app.secure;

public class ApduResponseImpl implements ResponseApdu {
    private byte[] bytes;

    public ApduResponseImpl(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }
}
