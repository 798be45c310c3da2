/*
 * STAND-IN for the maker's file system applet, whose protocol is not available. Its data is the pages that
 * PagedStorage keeps; as an applet it only answers a SELECT of its AID, and refuses every other command.
 */
package app.secure;

import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;

public abstract class FileSystemApplet extends Applet implements PageSource {

    private boolean selecting;

    @Override
    public boolean select() {
        selecting = true;
        return true;
    }

    @Override
    public void process(APDU apdu) {
        if (!selecting) {
            ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
        }
        selecting = false;
    }
}
