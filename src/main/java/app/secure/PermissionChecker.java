/*
 * Reports whether a permission is granted, using checkSelfPermission from API 23 and
 * checkCallingOrSelfPermission below it, which also passes when the calling process holds the
 * permission.
 */
package app.secure;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker {

    @TargetApi(Build.VERSION_CODES.M)
    public static final boolean hasPermission(Context ctx, String permission) {

        if (Build.VERSION.SDK_INT >= 23) {
            return ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
