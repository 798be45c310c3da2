/*
 * Exercises AppletManagerImpl as an emulated card. Each test flushes it, installs the access
 * applet under its AID, and checks the status words that selection and commands return.
 */
package app.secure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;

import org.junit.Test;

import javacard.framework.AID;

/** The emulated card: applets installed through AppletManagerImpl are selected and answer commands. */
public class AppletRegistryTest {

    private final AppletManagerImpl manager = new AppletManagerImpl();
    private final byte[] aidBytes = SeosConstants.getSeosAppletAid();
    /**
     * Covers the whole AID array: offset 0 and a length equal to its byte count.
     */
    private final AID aid = new AID(aidBytes, (short) 0, (byte) aidBytes.length);

    @Test
    public void installedAppletIsSelectedAndAnswersItsCommandsWithTheirStatus() {
        manager.flush();
        manager.installApplet(aid, SecureChannelApplet::install, new byte[0], (short) 0, (byte) 0);

        assertArrayEquals(new byte[] {(byte) 0x90, 0}, manager.select(aid).getBytes());
        assertArrayEquals(new byte[] {(byte) 0x90, 0},
                manager.process(new ByteCommandApdu(SeosApduFactory.clearFileSystemCommand().toBytes())).getBytes());
        // INS 0x11 is one the applet does not handle, so it answers 6D 00, the ISO 7816 status for
        // an unsupported instruction.
        assertArrayEquals(new byte[] {0x6D, 0},
                manager.process(new ByteCommandApdu(new byte[] {(byte) 0x80, 0x11, 0, 0})).getBytes());
    }

    @Test
    public void unknownAidSelectsNothingAndAnAppletIsInstalledOnce() {
        manager.flush();
        AID other = new AID(new byte[] {1, 2, 3, 4, 5}, (short) 0, (byte) 5);
        // An unknown AID gives null rather than an error status.
        assertNull(manager.select(other));

        manager.installApplet(aid, SecureChannelApplet::install, new byte[0], (short) 0, (byte) 0);
        // Installing a second applet under the same AID throws.
        assertThrows(RuntimeException.class,
                () -> manager.installApplet(aid, SecureChannelApplet::install, new byte[0], (short) 0, (byte) 0));
    }
}
