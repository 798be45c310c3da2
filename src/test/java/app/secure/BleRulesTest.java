/*
 * Checks the BLE pieces in isolation. Fragmenter round-trips an APDU through fragments and
 * parseFragment, and RssiComparator sorts ScannedReader entries by their SignalFilter.
 * CommunicationProfile.parse reads the pin flag, and the advertiser and scanner stop cleanly while
 * Bluetooth is disabled.
 */
package app.secure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * BLE: APDUs cross GATT in fragments that fit the MTU, each headed by its type and the count still to come; readers
 * are listed nearest first; a reader's profile tells whether it needs a pin; stopping leaves nothing running.
 */
@RunWith(RobolectricTestRunner.class)
public class BleRulesTest {

    @Test
    public void apduLongerThanOneFragmentIsSplitAndReassembled() {
        Fragmenter fragmenter = new Fragmenter();
        // Fills the array with bytes 0 to 44 in order, so any lost, repeated or reordered piece
        // shows in the rejoined array.
        byte[] apdu = new byte[45];
        for (int i = 0; i < apdu.length; i++) {
            apdu[i] = (byte) i;
        }

        List<Fragment> fragments = fragmenter.fragment(apdu);

        assertEquals(3, fragments.size());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        Fragment.Type[] types = {Fragment.Type.FIRST, Fragment.Type.MIDDLE, Fragment.Type.LAST};
        // The index counts the fragments still to come after this one: 2 on the first of three, 0
        // on the last.
        int[] indexes = {2, 1, 0};
        for (int i = 0; i < 3; i++) {
            // Each fragment's raw bytes are parsed again as a receiver would parse them, and only
            // the payloads are joined.
            Fragment received = fragmenter.parseFragment(fragments.get(i).getData());
            assertEquals(types[i], received.getType());
            assertEquals(indexes[i], received.getIndex());
            joined.write(received.getSequence(), 0, received.getSequence().length);
        }
        assertArrayEquals(apdu, joined.toByteArray());
    }

    @Test
    public void shortApduIsOneFragmentAndOversizeInputIsRefused() {
        Fragmenter fragmenter = new Fragmenter();
        assertEquals(Fragment.Type.SINGLE, fragmenter.fragment(new byte[19]).get(0).getType());
        // 19 bytes fit one fragment and 20 do not, so at this MTU a fragment carries at most 19
        // APDU bytes, and 45 bytes need three.
        assertEquals(2, fragmenter.fragment(new byte[20]).size());
        // A 21-byte fragment is refused with IllegalArgumentException, as is an MTU above MAX_MTU.
        assertThrows(IllegalArgumentException.class, () -> fragmenter.parseFragment(new byte[21]));
        assertThrows(IllegalArgumentException.class, () -> fragmenter.setMtu(Fragmenter.MAX_MTU + 1));
    }

    @Test
    public void readersAreOrderedByTheirMeanSignalNearestFirst() {
        SignalFilter far = new SignalFilter(2);
        far.addScan(-40, 1);
        // The mean for far is (-40 + -90) / 2 = -65, against -60 for near, so near sorts first
        // even though far holds the strongest single scan.
        far.addScan(-90, 2);
        SignalFilter near = new SignalFilter(2);
        near.addScan(-60, 1);
        near.addScan(-60, 2);
        List<ScannedReader> readers = new ArrayList<>(Arrays.asList(
                new ScannedReader("00:00:00:00:00:01", "far", null, far),
                new ScannedReader("00:00:00:00:00:02", "near", null, near)));
        readers.sort(new RssiComparator<>());
        assertEquals("near", readers.get(0).getName());
    }

    @Test
    public void versionOneProfileTellsWhetherAPinIsRequired() {
        short id = CommunicationProfile.PROTOCOL_ID;
        assertTrue(CommunicationProfile.parse(ByteBuffer.wrap(new byte[] {0x12, 0x11, -60}), id, null).isPinRequired());
        // The two profiles differ only in bit 0x10 of the second byte, and that bit alone turns
        // the pin requirement on.
        assertFalse(CommunicationProfile.parse(ByteBuffer.wrap(new byte[] {0x12, 0x01, -60}), id, null).isPinRequired());
    }

    @Test
    public void stoppingWhileBluetoothIsOffLeavesNothingRunning() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(false);
        adapter.setBleScanAlwaysAvailable(false);
        TaskExecutor executor = new TaskExecutor(Looper.getMainLooper());
        // Stopping an advertiser that never started, with the adapter off and BLE scanning
        // unavailable, must not throw.
        new BleAdvertiser(context, executor, null, null).stopAdvertising();

        JellyBeanScanner scanner = new JellyBeanScanner(context, executor, null, null);
        scanner.scheduleScanRetry();
        // Calling pause after scheduleScanRetry must take the queued start task off the executor,
        // not just leave it to run later.
        scanner.pause();
        assertFalse(executor.contains(scanner.startTask));
    }
}
