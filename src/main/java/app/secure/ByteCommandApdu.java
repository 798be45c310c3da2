package app.secure;

import com.assaabloy.seos.access.apdu.ApduCommand;

/** A command APDU given as its bytes (short form: header, then Lc and data, then Le, each if present). */
public class ByteCommandApdu implements CommandApdu {

    private final byte[] bytes;
    private final ApduCommand command;

    public ByteCommandApdu(byte[] bytes) {
        this.bytes = bytes;
        this.command = ApduCommand.parse(bytes);
    }

    @Override
    public byte getCla() {
        return bytes[0];
    }

    @Override
    public byte getIns() {
        return bytes[1];
    }

    @Override
    public byte getP1() {
        return bytes[2];
    }

    @Override
    public byte getP2() {
        return bytes[3];
    }

    @Override
    public int getLc() {
        return getData().length;
    }

    @Override
    public int getLe() {
        return command.getLe() == null ? 0 : command.getLe();
    }

    @Override
    public byte[] getData() {
        return command.getData() == null ? new byte[0] : command.getData();
    }
}
