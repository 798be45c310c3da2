/*
 * Covers the network reader entry points: the NFC tag activity before the library has started, a
 * controller whose reader port has no listener, and SocketResource opening a URI that carries a
 * path.
 */
package app.secure;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;
import com.assaabloy.mobilekeys.api.network.NfcTagNetworkReaderActivity;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Network readers: a tapped tag's URI names the reader's port; an unreachable reader opens no session. */
@RunWith(RobolectricTestRunner.class)
public class NetworkReaderTest {

    @Test
    public void tagTappedBeforeTheLibraryStartsOpensNothingAndFinishes() {
        // The library is not started yet, which is the state the activity must cope with here.
        assertThrows(IllegalStateException.class, MobileKeysApi::getInstance);
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("networkreader://localhost:4242"));
        NfcTagNetworkReaderActivity activity =
                Robolectric.buildActivity(NfcTagNetworkReaderActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableReaderIsReportedAndNoSessionOpens() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once yields a port with no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        CardKeys keys = new CardKeys();
        NetworkReaderController controller = new NetworkReaderController(RuntimeEnvironment.getApplication(), keys,
                new NetworkParameters(500, 500));
        assertFalse(controller.openNetworkReaderSynchronous(Uri.parse("networkreader://localhost:" + port)));
        // Failing to connect must not leave a reader session open on the keys.
        assertFalse(keys.sessionOpen);
    }

    @Test
    public void readerUriWithAPathReachesTheReader() throws Exception {
        try (ServerSocket reader = new ServerSocket(0)) {
            new SocketResource(new NetworkParameters(500, 500),
                    Uri.parse("networkreader://localhost:" + reader.getLocalPort() + "/reader"), 1024).open();
            // accept waits until open's connection arrives, so the test stalls rather than passes
            // if the path breaks the connect.
            reader.accept().close();
        }
    }
}
