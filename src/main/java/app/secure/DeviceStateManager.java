package app.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import textutil.NameDecoder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceStateManager implements SettingsStore {

    public static final String valueText1 = StringDecoder.decode("", '5', '\u0001');
    public static final String valueText2 = StringDecoder.decode("", '\u00f3', '\u0003');
    public static final String valueText3 = StringDecoder.decodeShifted("", '\u00d0', '\u009f', '\0');
    public static final String valueText4 = StringDecoder.decode("", '\u00b2', '\u0004');
    public static final String valueText5 = StringDecoder.decodeShifted("", '\u00dd', 'U', '\0');
    public static final String valueText6 = StringDecoder.decodeShifted("", '\u00d6', '?', '\u0003');
    public static final String valueText7 = StringDecoder.decode("", '\u001f', '\u0003');
    public static final String valueText8 = StringDecoder.decodeShifted("", '\u00a0', '|', '\0');
    public static final String valueText9 = StringDecoder.decodeShifted("", 'V', '\u0093', '\u0001');
    public static final String valueText10 = StringDecoder.decodeShifted("", '\u0096', '\u00a5', '\0');
    public static final String valueText11 = StringDecoder.decodeShifted("", '*', '\u00f1', '\0');
    private static final String valueText12 = StringDecoder.decodeShifted("", '>', 'q', '\u0003');
    private static final Logger log = LoggerFactory.getLogger(DeviceStateManager.class);
    private static boolean upgradeChecked = false;
    private final Context context;
    private long sessionStartMillis;

    public DeviceStateManager(Context context) {
        sessionStartMillis = SystemClock.elapsedRealtime();
        this.context = context;
        if (!upgradeChecked) {
            migrateLegacyPreferences();
        }
        clearCache();
    }

    @Override
    public String getOsVersion() {
        return new StringBuilder(StringDecoder.decodeShifted("", '\u00ea', '\u001f', '\u0002'))
                .append(Build.VERSION.RELEASE)
                .toString();
    }

    @Override
    public String getSdkVersion() {
        return StringDecoder.decodeShifted("", '"', '\u0012', '\0');
    }

    @Override
    public boolean supportsBle() {
        return BleSupportHelper.supportsBle(context);
    }

    @Override
    public boolean supportsHce() {
        return context.getPackageManager().hasSystemFeature(StringDecoder.decode("", '\u00b1', '\u0005'));
    }

    @Override
    public String getOpenMobileApiVersion() {
        try {
            return context.getPackageManager()
                    .getPackageInfo(StringDecoder.decodeShifted("", '\u00dd', '6', '\u0003'), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return StringDecoder.decode("", ']', '\u0002');
        }
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getSimOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                StringDecoder.decode("", 'R', '\u0004'));
        if (telephonyManager != null && !telephonyManager.getSimOperatorName().isEmpty()) {
            return telephonyManager.getSimOperatorName();
        }
        return StringDecoder.decode("", '\u007f', '\u0001');
    }

    @Override
    public void setLastSyncTime(long lastSyncTime) {
        try {
            SharedPreferences preferences = getPreferences();
            // Editor is obtained through a reflectively resolved method
            Method editMethod = SharedPreferences.class.getMethod(NameDecoder.decode("", '\t', '\u0005'));
            Object editor;
            try {
                editor = editMethod.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SharedPreferences.Editor) editor).putLong(StringDecoder.decode("", '\u0099', '\0'), lastSyncTime)
                    .commit();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public long getLastSyncTime() {
        return getPreferences().getLong(StringDecoder.decodeShifted("", '\u00e0', 'W', '\u0003'), -1L);
    }

    @Override
    public String getPushProvider() {
        return StringDecoder.decode("", '\u00cd', '\u0002');
    }

    @Override
    public void clearCache() {
        if (!DebugState.enabled && DebugCheck.isAllowed(context)) {
            DebugState.enable();
        }
    }

    @Override
    public boolean isRootDetected() {
        return DebugState.enabled;
    }

    @Override
    public boolean isAutoSync() {
        NfcManager nfcManager = (NfcManager) context.getSystemService(StringDecoder.decode("", '%', '\u0001'));
        if (nfcManager != null) {
            final NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
            return nfcAdapter != null && nfcAdapter.isEnabled();
        }
        return false;
    }

    @Override
    public boolean isFirstRun() {
        return AndroidComponentUtil.isComponentEnabled(context, MobileKeyHostService.class);
    }

    @Override
    public void setServerUrl(String url) {
        try {
            SharedPreferences preferences = getPreferences();
            Method editMethod = SharedPreferences.class
                    .getMethod(NameDecoder.decodeShifted("", '\u00a0', 'S', '\u0003'));
            Object editor;
            try {
                editor = editMethod.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SharedPreferences.Editor) editor)
                    .putString(StringDecoder.decodeShifted("", '\u00ca', 'p', '\u0002'), url).commit();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String readFieldValue() throws IllegalAccessException, NoSuchMethodException {
        try {
            SharedPreferences preferences = getPreferences();
            String key = StringDecoder.decode("", '\u008a', '\u0002');
            Method getStringMethod = SharedPreferences.class
                    .getMethod(NameDecoder.decode("", '\u00f8', '\u0003'), String.class, String.class);
            Object value;
            try {
                value = getStringMethod.invoke(preferences, key, null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return (String) value;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public long getLongSetting(String key) {
        return getPreferences().getLong(keyFor(key), -1);
    }

    @Override
    public void putLongSetting(String key, long value) {
        try {
            SharedPreferences preferences = getPreferences();
            Method editMethod = SharedPreferences.class.getMethod(NameDecoder.decode("", '\u007f', '\0'));
            Object editor;
            try {
                editor = editMethod.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SharedPreferences.Editor) editor).putLong(keyFor(key), value).commit();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String readOtherFieldValue() throws IllegalAccessException, NoSuchMethodException {
        try {
            SharedPreferences preferences = getPreferences();
            String key = StringDecoder.decode("", '\u0011', '\u0001');
            Method getStringMethod = SharedPreferences.class
                    .getMethod(NameDecoder.decode("", '\u000f', '\u0005'), String.class, String.class);
            Object value;
            try {
                value = getStringMethod.invoke(preferences, key, null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return (String) value;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void removeSetting(String key) {
        try {
            SharedPreferences preferences = getPreferences();
            Method editMethod = SharedPreferences.class.getMethod(NameDecoder.decode("", '\u0006', '\u0003'));
            Object editor;
            try {
                editor = editMethod.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SharedPreferences.Editor) editor)
                    .putString(StringDecoder.decodeShifted("", '\u00bb', '\u00b8', '\u0002'), key).commit();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String getAccessToken() {
        try {
            SharedPreferences preferences = getPreferences();
            String key = StringDecoder.decode("", '\u0080', '\0');
            Method getStringMethod = SharedPreferences.class
                    .getMethod(NameDecoder.decodeShifted("", 'c', '\u00b4', '\u0001'), String.class, String.class);
            Object value;
            try {
                value = getStringMethod.invoke(preferences, key, null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return (String) value;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Generates a new UUID, stores it in the preferences and returns it.
     */
    @Override
    public String getAppName() {
        try {
            Method uuidFactory = UUID.class.getMethod(NameDecoder.decode("", 'l', '\u0003'));
            Object uuid;
            try {
                uuid = uuidFactory.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String appName = ((UUID) uuid).toString();
            SharedPreferences preferences = getPreferences();
            Method editMethod = SharedPreferences.class
                    .getMethod(NameDecoder.decodeShifted("", '\u00fb', '\u001a', '\u0003'));
            Object editor;
            try {
                editor = editMethod.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SharedPreferences.Editor) editor)
                    .putString(StringDecoder.decode("", '\u00f0', '\u0002'), appName).commit();
            return appName;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean isUpdateAvailable() {
        return getPreferences().getBoolean(StringDecoder.decodeShifted("", '\u00a3', 'u', '\u0003'), false);
    }


    @Override
    public void setAutoSync(boolean autoSyncState) {
        try {
            SharedPreferences preferences = getPreferences();
            Method editMethod = SharedPreferences.class.getMethod(NameDecoder.decode("", 'Z', '\u0003'));
            Object editor;
            try {
                editor = editMethod.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SharedPreferences.Editor) editor)
                    .putBoolean(StringDecoder.decode("", '\u00bc', '\u0004'), autoSyncState).commit();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public long getCreatedTime() {
        long upTime  = SystemClock.elapsedRealtime();
        return upTime - sessionStartMillis;
    }

    private SharedPreferences getPreferences() {
        try {
            String name = StringDecoder.decodeShifted("", '\u0099', '\u0095', '\u0003');
            Method getPrefsMethod = Context.class
                    .getMethod(NameDecoder.decodeShifted("", '\u008b', '_', '\0'), String.class, int.class);
            Object preferences;
            try {
                preferences = getPrefsMethod.invoke(context, name, 0);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return (SharedPreferences) preferences;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static SharedPreferences openPreferences(Context context) {
        try {
            String name = StringDecoder.decode("", '\u0014', '\u0005');
            Method getPrefsMethod = Context.class
                    .getMethod(NameDecoder.decode("", '\u0006', '\u0002'), String.class, int.class);
            Object preferences;
            try {
                preferences = getPrefsMethod.invoke(context, name, 0);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return (SharedPreferences) preferences;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private String keyFor(String key) {
        return key + StringDecoder.decodeShifted("", '\u007f', '\u00ea', '\u0003');
    }

    private void migrateLegacyPreferences() {
        try {
            String legacyName = StringDecoder.decodeShifted("", '/', '\u00f5', '\0');
            Method getLegacyMethod = Context.class
                    .getMethod(NameDecoder.decode("", 'f', '\u0001'), String.class, int.class);
            Object legacyPreferences;
            try {
                legacyPreferences = getLegacyMethod.invoke(context, legacyName, 0);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (((SharedPreferences) legacyPreferences).contains(StringDecoder.decode("", '\u008f', '\u0003'))) {
                // Copy legacy shared preferences values
                SharedPreferences preferences = getPreferences();
                Method editMethod = SharedPreferences.class
                        .getMethod(NameDecoder.decodeShifted("", '\u008d', '\\', '\u0001'));
                Object editorObject;
                try {
                    editorObject = editMethod.invoke(preferences);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                SharedPreferences.Editor editor = (SharedPreferences.Editor) editorObject;
                String targetKey = StringDecoder.decodeShifted("", '\u00b2', '$', '\u0003');
                String sourceName = StringDecoder.decode("", '\u00f5', '\u0001');
                Method getSourceMethod = Context.class
                        .getMethod(NameDecoder.decodeShifted("", '\u00aa', 'm', '\u0002'), String.class, int.class);
                Object sourcePreferences;
                try {
                    sourcePreferences = getSourceMethod.invoke(context, sourceName, 0);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                editor.putBoolean(targetKey,
                        ((SharedPreferences) sourcePreferences)
                                .getBoolean(StringDecoder.decodeShifted("", 'y', '\u000e', '\u0001'), false))
                        .commit();

                // Clear legacy shared preferences
                String clearName = StringDecoder.decode("", '\u00e7', '\u0003');
                Method getClearMethod = Context.class
                        .getMethod(NameDecoder.decode("", '\\', '\0'), String.class, int.class);
                Object clearPreferences;
                try {
                    clearPreferences = getClearMethod.invoke(context, clearName, 0);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Method clearEditMethod = SharedPreferences.class
                        .getMethod(NameDecoder.decode("", '#', '\u0001'));
                Object clearEditor;
                try {
                    clearEditor = clearEditMethod.invoke(clearPreferences);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                ((SharedPreferences.Editor) clearEditor).clear().commit();
                deleteDataFile(StringDecoder.decodeShifted("", 'y', 'M', '\u0001'));
            }
            String secondLegacyName = StringDecoder.decode("", '\u00d7', '\u0003');
            Method getSecondLegacyMethod = Context.class
                    .getMethod(NameDecoder.decode("", '\u0007', '\u0001'), String.class, int.class);
            Object secondLegacyPreferences;
            try {
                secondLegacyPreferences = getSecondLegacyMethod.invoke(context, secondLegacyName, 0);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (((SharedPreferences) secondLegacyPreferences).contains(StringDecoder.decode("", '\u00ec', '\u0004'))) {
                // Copy legacy shared preferences values
                SharedPreferences preferences = getPreferences();
                Method editMethod = SharedPreferences.class
                        .getMethod(NameDecoder.decode("", '\u0018', '\u0001'));
                Object editorObject;
                try {
                    editorObject = editMethod.invoke(preferences);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                SharedPreferences.Editor editor = (SharedPreferences.Editor) editorObject;
                String targetKey = StringDecoder.decode("", 'q', '\u0002');
                String sourceName = StringDecoder.decode("", '\u0094', '\u0002');
                Method getSourceMethod = Context.class
                        .getMethod(NameDecoder.decodeShifted("", '\u0001', 's', '\0'), String.class, int.class);
                Object sourcePreferences;
                try {
                    sourcePreferences = getSourceMethod.invoke(context, sourceName, 0);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                editor.putLong(targetKey,
                        ((SharedPreferences) sourcePreferences)
                                .getLong(StringDecoder.decodeShifted("", '\u00df', '\u00d8', '\u0002'), -1L))
                        .commit();

                // Clear legacy shared preferences
                String clearName = StringDecoder.decodeShifted("", '\u00f3', '\u00a2', '\u0003');
                Method getClearMethod = Context.class
                        .getMethod(NameDecoder.decodeShifted("", '\u00c4', 'W', '\u0003'), String.class, int.class);
                Object clearPreferences;
                try {
                    clearPreferences = getClearMethod.invoke(context, clearName, 0);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Method clearEditMethod = SharedPreferences.class
                        .getMethod(NameDecoder.decode("", '\u00a8', '\u0001'));
                Object clearEditor;
                try {
                    clearEditor = clearEditMethod.invoke(clearPreferences);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                ((SharedPreferences.Editor) clearEditor).clear().commit();
                deleteDataFile(StringDecoder.decode("", '\u00b1', '\u0005'));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void deleteDataFile(String name) {
        File file;
        String directory = context.getFilesDir().getParent()
                + File.separator
                + StringDecoder.decode("", 'A', '\u0001');
        if ((file = new File(directory, name + StringDecoder.decodeShifted("", 'm', '5', '\0'))).exists()
                && !file.delete()) {
            file.getAbsolutePath();
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
