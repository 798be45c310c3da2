package app.secure;

import android.content.Context;
import android.os.Build;

import java.io.File;

/** Finds a rooted phone: a build signed with test keys, or an su binary on the usual paths. */
public final class DebugCheck {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    private DebugCheck() {
    }

    public static boolean isAllowed(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
