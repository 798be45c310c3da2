package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** An ISO 7816-4 command APDU: header, optional data and optional expected length (short or extended). */
public final class ApduCommand {

    private static final int INS_SELECT = 0xA4;
    private static final int P1_SELECT_BY_NAME = 0x04;

    private final byte[] header;
    private final byte[] data;
    private final Integer le;

    public ApduCommand(int cla, int ins, int p1, int p2, byte[] data, Integer le) {
        this.header = new byte[] {(byte) cla, (byte) ins, (byte) p1, (byte) p2};
        this.data = data == null || data.length == 0 ? null : data.clone();
        this.le = le;
    }

    /** Parses the four cases of ISO 7816-4, short and extended; a malformed command throws IllegalArgumentException. */
    public static ApduCommand parse(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            throw new IllegalArgumentException("An APDU has a header of four bytes");
        }
        int cla = apdu[0], ins = apdu[1], p1 = apdu[2], p2 = apdu[3];
        int rest = apdu.length - 4;
        if (rest == 0) {
            return new ApduCommand(cla, ins, p1, p2, null, null);
        }
        int b1 = apdu[4] & 0xFF;
        if (rest == 1) {
            return new ApduCommand(cla, ins, p1, p2, null, b1 == 0 ? 256 : b1);
        }
        if (b1 != 0) {
            if (rest == 1 + b1) {
                return new ApduCommand(cla, ins, p1, p2, Arrays.copyOfRange(apdu, 5, 5 + b1), null);
            }
            if (rest == 2 + b1) {
                int le = apdu[apdu.length - 1] & 0xFF;
                return new ApduCommand(cla, ins, p1, p2, Arrays.copyOfRange(apdu, 5, 5 + b1), le == 0 ? 256 : le);
            }
            throw new IllegalArgumentException("Length does not match: " + HexUtils.toHex(apdu));
        }
        if (rest == 3) {
            int le = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
            return new ApduCommand(cla, ins, p1, p2, null, le == 0 ? 65536 : le);
        }
        int lc = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
        if (lc == 0 || rest < 3 + lc) {
            throw new IllegalArgumentException("Length does not match: " + HexUtils.toHex(apdu));
        }
        byte[] data = Arrays.copyOfRange(apdu, 7, 7 + lc);
        if (rest == 3 + lc) {
            return new ApduCommand(cla, ins, p1, p2, data, null);
        }
        if (rest == 5 + lc) {
            int le = ((apdu[7 + lc] & 0xFF) << 8) | (apdu[8 + lc] & 0xFF);
            return new ApduCommand(cla, ins, p1, p2, data, le == 0 ? 65536 : le);
        }
        throw new IllegalArgumentException("Length does not match: " + HexUtils.toHex(apdu));
    }

    public static ApduCommand parseHexString(String hex) {
        return parse(HexUtils.toBytes(hex));
    }

    public byte[] getHeader() {
        return header.clone();
    }

    /** The command data, or null where there is none. */
    public byte[] getData() {
        return data == null ? null : data.clone();
    }

    /** The expected response length, or null where none is given. */
    public Integer getLe() {
        return le;
    }

    public boolean isSelectAid() {
        return (header[1] & 0xFF) == INS_SELECT && (header[2] & 0xFF) == P1_SELECT_BY_NAME;
    }

    /** Secure messaging is flagged in bits 3 and 4 of the class byte. */
    public boolean usesSecureMessaging() {
        return (header[0] & 0x0C) != 0;
    }

    /** Command chaining is flagged in bit 5 of the class byte. */
    public boolean isChained() {
        return (header[0] & 0x10) != 0;
    }

    /** A copy with the data left out and, as asked, the expected length kept. */
    public ApduCommand copyWithoutData(boolean keepLe, boolean keepChaining) {
        int cla = keepChaining ? header[0] : header[0] & ~0x10;
        return new ApduCommand(cla, header[1], header[2], header[3], null, keepLe ? le : null);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header, 0, 4);
        boolean extended = (data != null && data.length > 255) || (le != null && le > 256);
        if (data != null) {
            if (extended) {
                out.write(0);
                out.write(data.length >> 8);
            }
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        if (le != null) {
            if (extended) {
                if (data == null) {
                    out.write(0);
                }
                out.write(le >> 8);
            }
            out.write(le);
        }
        return out.toByteArray();
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }

    @Override
    public String toString() {
        return toHexString();
    }
}
