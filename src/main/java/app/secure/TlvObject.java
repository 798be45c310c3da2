package app.secure;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

public class TlvObject {
    private final byte type;
    private final byte[] value;

    public TlvObject(byte type, byte[] value) {
        this.type = type;
        this.value = ArrayUtils.copy(value);
    }

    public byte getType() {
        return type;
    }

    public byte[] getValue() {
        return ArrayUtils.copy(value);
    }

    @Override
    public String toString() 
    {
        return StringDecoder.decode("", '\u00a8', '\0') + HexUtils.toHex(type) + StringDecoder.decodeKeyed("", 'p', '\u000f', '\u0002') + HexUtils.toHex(value) + '}';
    }
}
