package app.secure;

public interface SettingsStore {
    String getServerUrl();
    String getUserName();
    boolean isEnabled();
    boolean isRegistered();
    String getDeviceId();
    String getToken();
    String getEndpoint();
    String getSerial();
    void setLastSyncTime(long time);
    long getLastSyncTime();
    String getLocale();
    void clearCache();
    boolean isDebug();
    boolean isAutoSync();
    boolean isFirstRun();
    void setServerUrl(String serverUrl);
    String readFieldValue() throws IllegalAccessException, NoSuchMethodException;
    long getLongSetting(String key);
    void putLongSetting(String key, long value);
    String readOtherFieldValue() throws IllegalAccessException, NoSuchMethodException;
    void removeSetting(String key);
    String getAppName();
    String getVersion();
    boolean isUpdateAvailable();
    void setAutoSync(boolean autoSync);
    long getCreatedTime();
}
