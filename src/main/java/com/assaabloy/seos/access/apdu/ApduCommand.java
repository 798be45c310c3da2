/*
 * Models an ISO 7816-4 command APDU and converts it to and from bytes. parse works out the case
 * from the total length and the byte after the header, in short or extended form. toBytes writes
 * the same layout back, using extended form when the command was parsed that way, when the data
 * exceed 255 bytes or when Le exceeds 256. Data are cloned on the way in and out, and an empty
 * data array counts as none. Le is stored as a count: 256 (short) or 65536 (extended) stands for
 * the zero byte or bytes sent on the wire.
 */
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** An ISO 7816-4 command APDU (cases 1 to 4, short and extended length). */
public final class ApduCommand {

    /**
     * 0x0C covers the two secure messaging bits of CLA and 0x10 is the command chaining bit; the
     * helpers below test and set them.
     */
    private static final int CLA_SECURE_MESSAGING = 0x0C;
    private static final int CLA_CHAINING = 0x10;

    private final byte cla;
    private final byte ins;
    private final byte p1;
    private final byte p2;
    private final byte[] data;
    /**
     * Null means there is no Le field; parse yields 1..256 in short form and 1..65536 in extended
     * form.
     */
    private final Integer le;
    private final boolean extended;

    /** {@code data} null or empty for none; {@code le} null for none, 256 (short) or 65536 (extended) for "all". */
    public ApduCommand(int cla, int ins, int p1, int p2, byte[] data, Integer le) {
        this(cla, ins, p1, p2, data, le, false);
    }

    private ApduCommand(int cla, int ins, int p1, int p2, byte[] data, Integer le, boolean extended) {
        this.cla = (byte) cla;
        this.ins = (byte) ins;
        this.p1 = (byte) p1;
        this.p2 = (byte) p2;
        // An empty array is stored as null, so toBytes writes no Lc for it.
        this.data = data == null || data.length == 0 ? null : data.clone();
        this.le = le;
        // For example, 300 data bytes or an Le of 1000 force extended form, while an Le of exactly
        // 256 stays short and is written as 00.
        this.extended = extended || (data != null && data.length > 255) || (le != null && le > 256);
    }

    /** Parses a command APDU; throws IllegalArgumentException when the bytes are not one. */
    public static ApduCommand parse(byte[] apdu) {
        // Anything shorter than the four header bytes is rejected; a null array is caught here
        // too.
        if (apdu == null || apdu.length < 4) {
            throw new IllegalArgumentException("A command APDU needs at least the four header bytes");
        }
        int length = apdu.length;
        // Case 1: the header only.
        if (length == 4) {
            return new ApduCommand(apdu[0], apdu[1], apdu[2], apdu[3], null, null, false);
        }
        int b4 = apdu[4] & 0xFF;
        if (length == 5) {
            // Case 2 short: one Le byte, where 00 means 256.
            return new ApduCommand(apdu[0], apdu[1], apdu[2], apdu[3], null, b4 == 0 ? 256 : b4, false);
        }
        // A non-zero fifth byte is a short Lc; a zero fifth byte with more bytes after it starts
        // the extended form handled below.
        if (b4 != 0) {
            // Math.min stops the copy from running past the array when Lc claims more bytes than
            // remain; lengths that do not match are rejected just below.
            byte[] body = Arrays.copyOfRange(apdu, 5, Math.min(length, 5 + b4));
            if (length == 5 + b4) {
                return new ApduCommand(apdu[0], apdu[1], apdu[2], apdu[3], body, null, false);
            }
            // Case 4 short: Lc, the data, then one Le byte. For example, 00 A4 04 00 02 3F 00 00
            // has 8 = 6 + 2 bytes and gives Le 256.
            if (length == 6 + b4) {
                int le = apdu[length - 1] & 0xFF;
                return new ApduCommand(apdu[0], apdu[1], apdu[2], apdu[3], body, le == 0 ? 256 : le, false);
            }
            throw new IllegalArgumentException("Lc " + b4 + " does not fit an APDU of " + length + " bytes");
        }
        // Extended form needs the 00 marker plus two more bytes, so a six-byte APDU fits neither
        // form.
        if (length < 7) {
            throw new IllegalArgumentException("Extended length APDU of " + length + " bytes");
        }
        int value = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
        // Case 2 extended: 00 and then a two-byte Le, where 00 00 means 65536.
        if (length == 7) {
            return new ApduCommand(apdu[0], apdu[1], apdu[2], apdu[3], null, value == 0 ? 65536 : value, true);
        }
        // Case 3 extended has 7 + Lc bytes and case 4 extended adds two Le bytes; an extended Lc
        // of 00 00 followed by more bytes is rejected.
        if (value != 0 && (length == 7 + value || length == 9 + value)) {
            byte[] body = Arrays.copyOfRange(apdu, 7, 7 + value);
            Integer le = null;
            if (length == 9 + value) {
                le = ((apdu[length - 2] & 0xFF) << 8) | (apdu[length - 1] & 0xFF);
                le = le == 0 ? 65536 : le;
            }
            return new ApduCommand(apdu[0], apdu[1], apdu[2], apdu[3], body, le, true);
        }
        throw new IllegalArgumentException("Extended Lc " + value + " does not fit an APDU of " + length + " bytes");
    }

    /**
     * Spaces may appear in the hex; HexUtils.toBytes raises the errors for odd-length or non-hex
     * text.
     */
    public static ApduCommand parseHexString(String hex) {
        return parse(HexUtils.toBytes(hex));
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header comes first, then Lc and the data, then Le; the parse rules depend on this
        // order.
        out.write(getHeader(), 0, 4);
        if (data != null) {
            if (extended) {
                // Extended Lc is 00 followed by two length bytes. write keeps only the low byte of
                // its int argument, so data.length >> 8 gives the high byte.
                out.write(0);
                out.write(data.length >> 8);
            }
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        if (le != null) {
            if (extended) {
                // When the data already wrote the extended 00 marker, Le takes only two bytes;
                // without data it needs its own 00 first.
                if (data == null) {
                    out.write(0);
                }
                out.write(le >> 8);
            }
            // Only the low byte is written, so Le 256 becomes 00, and in extended form 65536
            // becomes 00 00.
            out.write(le);
        }
        return out.toByteArray();
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }

    /** CLA INS P1 P2. */
    public byte[] getHeader() {
        return new byte[] {cla, ins, p1, p2};
    }

    /** The command data, or null when there is none. */
    public byte[] getData() {
        // Returns a copy, so callers cannot change this command's data.
        return data == null ? null : data.clone();
    }

    /** The expected response length, or null when none is given. */
    public Integer getLe() {
        return le;
    }

    /** A SELECT by DF name (INS A4, P1 04). */
    public boolean isSelectAid() {
        // CLA and P2 are not checked, so any SELECT by DF name matches.
        return ins == (byte) 0xA4 && p1 == 0x04;
    }

    public boolean usesSecureMessaging() {
        // True if either of the two bits in 0x0C is set.
        return (cla & CLA_SECURE_MESSAGING) != 0;
    }

    public boolean isChained() {
        return (cla & CLA_CHAINING) != 0;
    }

    /** This command's header without data or Le, its CLA set to the given secure messaging and chaining bits. */
    public ApduCommand copyWithoutData(boolean secureMessaging, boolean chained) {
        // Clears both bit groups before setting the requested ones. For example, CLA 0x1C with
        // (false, false) becomes 0x00, and with (true, false) becomes 0x0C.
        int newCla = cla & ~(CLA_SECURE_MESSAGING | CLA_CHAINING);
        newCla |= (secureMessaging ? CLA_SECURE_MESSAGING : 0) | (chained ? CLA_CHAINING : 0);
        // Data and Le are dropped, and the copy is always in short form.
        return new ApduCommand(newCla, ins, p1, p2, null, null, false);
    }
}
