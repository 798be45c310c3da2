/*
 * STAND-IN for the maker's access applet, whose protocol is not available. Installed by install, it answers a
 * SELECT of its AID, clears and initializes its file system (CLA 80, INS E6 and E0), lists the keys that it holds
 * (INS A6: none, as nothing here issues keys to it), and refuses another class with 6E 00 and another command
 * with 6D 00.
 */
package app.secure;

import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;

public class SecureChannelApplet extends Applet {

    private boolean selecting;

    /** The applet's install method: the data is its install parameters. */
    public static void install(byte[] data, Short offset, Byte length) {
        new SecureChannelApplet().register();
    }

    @Override
    public boolean select() {
        selecting = true;
        return true;
    }

    @Override
    public void process(APDU apdu) {
        byte[] buffer = apdu.getBuffer();
        if (selecting) {
            selecting = false;
            if (buffer[ISO7816.OFFSET_INS] == ISO7816.INS_SELECT) {
                return;
            }
        }
        if (buffer[ISO7816.OFFSET_CLA] != (byte) 0x80) {
            ISOException.throwIt(ISO7816.SW_CLA_NOT_SUPPORTED);
        }
        switch (buffer[ISO7816.OFFSET_INS]) {
            case (byte) 0xE6:
            case (byte) 0xE0:
            case (byte) 0xA6:
                return;
            default:
                ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
        }
    }
}
