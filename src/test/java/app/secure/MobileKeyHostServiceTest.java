/*
 * Drives a MobileKeyHostService subclass under Robolectric, with a CardKeys emulated card as its
 * keys, and collects the HCE connection events it posts. The tests check that the reader session
 * opens with the service and that commands reach the applet and get its status words back. They
 * also check that deactivation, or NFC being off, leads to no answer.
 */
package app.secure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.ReaderConnectionEventType;
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NFC host card emulation: the service hands a reader's commands to the applet's reader session. */
@RunWith(RobolectricTestRunner.class)
public class MobileKeyHostServiceTest {

    private static final byte[] OK = {(byte) 0x90, 0};

    /**
     * These are static because Robolectric creates the service itself, so its overrides can only
     * read values the test stored beforehand; setUp resets both for each test.
     */
    static CardKeys keys;
    static boolean screenOff;

    public static class Service extends MobileKeyHostService {
        @Override
        public MobileKeys getMobileKeys() {
            return keys;
        }

        @Override
        public NfcParameters getNfcParameters() {
            return new NfcParameters(screenOff);
        }
    }

    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        keys = new CardKeys();
        screenOff = false;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
        // Every HceConnectionEvent posted from here on is appended to events, in order.
        EventHub.getInstance(context).register(events::add, HceConnectionEvent.class);
    }

    @Test
    public void readerCommandsReachTheAppletAndDeactivationClosesTheSession() {
        Service service = Robolectric.setupService(Service.class);
        assertEquals(ReaderConnectionEventType.OPENED, ((HceConnectionEvent) events.get(0)).getEventType());

        assertArrayEquals(OK, service.processCommandApdu(new byte[] {(byte) 0x80, (byte) 0xE6, 0, 0}, null));
        // 0x80 E6 gets 90 00 while the unsupported INS 0x11 gets 6D 00, showing that each answer
        // is the applet's own.
        assertArrayEquals(new byte[] {0x6D, 0}, service.processCommandApdu(new byte[] {(byte) 0x80, 0x11, 0, 0}, null));

        service.onDeactivated(MobileKeyHostService.DEACTIVATION_LINK_LOSS);
        // Deactivation must close the CardKeys session and post CLOSED as the latest event; later
        // commands then get null, meaning no answer at all.
        assertFalse(keys.sessionOpen);
        assertEquals(ReaderConnectionEventType.CLOSED,
                ((HceConnectionEvent) events.get(events.size() - 1)).getEventType());
        assertNull(service.processCommandApdu(new byte[] {(byte) 0x80, (byte) 0xE6, 0, 0}, null));
    }

    @Test
    public void noAnswerWhileNfcIsOffUnlessScreenOffNfcIsAllowed() {
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
        assertNull(Robolectric.setupService(Service.class)
                .processCommandApdu(new byte[] {(byte) 0x80, (byte) 0xE6, 0, 0}, null));

        screenOff = true;
        // With NfcParameters built from true, the same command is answered 90 00 although the
        // adapter is still disabled.
        assertArrayEquals(OK, Robolectric.setupService(Service.class)
                .processCommandApdu(new byte[] {(byte) 0x80, (byte) 0xE6, 0, 0}, null));
    }
}
