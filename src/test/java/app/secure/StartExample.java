/*
 * Runs the library's start-up path under Robolectric with the test application as context. It
 * builds a configuration aimed at the loopback address, initializes the library, opens a reader
 * session, and prints the session state, the key list, and the endpoint's Seos id and
 * personalization flag. Nothing is asserted, so the test fails only if a call throws.
 */
package app.secure;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.api.tsm.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's app code, run in its host, Robolectric: starts the library and prints what it holds. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The environment points at port 8080 on the loopback address, with its second argument
        // left null.
        ApiConfiguration configuration = new ApiConfiguration.Builder()
                .setApplicationId("door-app")
                .setApplicationDescription("Door app")
                .setEnvironment(new Environment("http://127.0.0.1:8080", null, "LOCAL"))
                .build();
        // Initialization has to come first, since getInstance is asked for only after it.
        MobileKeysApi.initialize(context, configuration);
        MobileKeys mobileKeys = MobileKeysApi.getInstance().getMobileKeys();
        ReaderSession session = mobileKeys.openReaderSession();
        System.out.println("reader session open: " + session.isSessionOpen());
        // The key list and the endpoint info are read after the reader session is open, and
        // getEndpointInfo is called twice, once for each printed field.
        System.out.println("listMobileKeys(): " + mobileKeys.listMobileKeys());
        System.out.println("getEndpointInfo(): seosId=" + mobileKeys.getEndpointInfo().getSeosId()
                + " personalized=" + mobileKeys.getEndpointInfo().isPersonalized());
    }
}
