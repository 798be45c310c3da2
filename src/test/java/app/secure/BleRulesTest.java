package app.secure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * BLE: APDUs cross GATT in fragments that fit the MTU, each headed by its type and the count still to come; readers
 * are listed nearest first.
 */
public class BleRulesTest {

    @Test
    public void apduLongerThanOneFragmentIsSplitAndReassembled() {
        Fragmenter fragmenter = new Fragmenter();
        byte[] apdu = new byte[45];
        for (int i = 0; i < apdu.length; i++) {
            apdu[i] = (byte) i;
        }

        List<Fragment> fragments = fragmenter.fragment(apdu);

        assertEquals(3, fragments.size());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        Fragment.Type[] types = {Fragment.Type.FIRST, Fragment.Type.MIDDLE, Fragment.Type.LAST};
        int[] indexes = {2, 1, 0};
        for (int i = 0; i < 3; i++) {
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
        assertEquals(2, fragmenter.fragment(new byte[20]).size());
        assertThrows(IllegalArgumentException.class, () -> fragmenter.parseFragment(new byte[21]));
        assertThrows(IllegalArgumentException.class, () -> fragmenter.setMtu(Fragmenter.MAX_MTU + 1));
    }

    @Test
    public void readersAreOrderedByTheirMeanSignalNearestFirst() {
        SignalFilter far = new SignalFilter(2);
        far.addScan(-40, 1);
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
}
