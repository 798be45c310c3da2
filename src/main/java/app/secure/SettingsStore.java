/*
 * Defines a store for device and app settings: platform and SDK details, capability flags, sync
 * time and auto-sync, server URL, keyed long values and cache clearing.
 */
package app.secure;

public interface SettingsStore {
    String getOsVersion();
    String getSdkVersion();
    boolean supportsBle();
    boolean supportsHce();
    String getOpenMobileApiVersion();
    String getManufacturer();
    String getModel();
    String getSimOperator();
    void setLastSyncTime(long time);
    long getLastSyncTime();
    String getPushProvider();
    void clearCache();
    boolean isRootDetected();
    boolean isAutoSync();
    boolean isFirstRun();
    void setServerUrl(String serverUrl);
    /**
     * Declares reflection-related checked exceptions, so callers must handle
     * IllegalAccessException and NoSuchMethodException.
     */
    String readFieldValue() throws IllegalAccessException, NoSuchMethodException;
    /**
     * Reads a long stored under a string key; putLongSetting writes such a value and removeSetting
     * deletes one.
     */
    long getLongSetting(String key);
    void putLongSetting(String key, long value);
    String readOtherFieldValue() throws IllegalAccessException, NoSuchMethodException;
    void removeSetting(String key);
    String getAppName();
    String getAccessToken();
    boolean isUpdateAvailable();
    void setAutoSync(boolean autoSync);
    long getCreatedTime();
}
