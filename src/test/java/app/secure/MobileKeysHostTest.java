/*
 * Registers a MobileKeysHost as a preference listener and clears the preferences; every
 * collaborator of the host but its environment is null.
 */
package app.secure;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.tsm.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start's settings listener: settings it listens to may be cleared. */
@RunWith(RobolectricTestRunner.class)
public class MobileKeysHostTest {

    @Test
    public void clearedSettingsAreHeard() {
        // Only the environment profile is real, and it points at a local address.
        MobileKeysHost host = new MobileKeysHost(null, null, null, null, null, null, null, null, null, null, null,
                new EnvironmentProfile(new Environment("http://127.0.0.1:8080", null, "LOCAL")));
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        settings.registerOnSharedPreferenceChangeListener(host);
        // Passes only if the host's reaction to the clear throws nothing, even with those null
        // collaborators.
        assertTrue(settings.edit().clear().commit());
    }
}
