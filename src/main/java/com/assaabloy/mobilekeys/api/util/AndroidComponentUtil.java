package com.assaabloy.mobilekeys.api.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/** Whether a component of this app is switched on, by the package manager or, by default, by its manifest. */
public final class AndroidComponentUtil {

    private AndroidComponentUtil() {
    }

    public static boolean isComponentEnabled(Context context, Class<?> component) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName name = new ComponentName(context, component);
        int setting = packageManager.getComponentEnabledSetting(name);
        if (setting != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            return setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }
        try {
            return packageManager.getServiceInfo(name, PackageManager.MATCH_DISABLED_COMPONENTS).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
