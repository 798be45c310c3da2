package app.secure;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import java.util.List;
import java.util.Queue;

import org.jetbrains.annotations.NotNull;

public interface KeyMigrationFactory {
    /**
     * Create a default key migration.
     *
     * @return The new key migration.
     */
    @NotNull
    public TransactionProvider createDefault();

    /**
     * Create a full key migration from parameters.
     *
     * @param mobileKeysCallback Callback to receive results.
     * @param httpClient HTTP client to use.
     * @param sessionConfig Session configuration to use.
     * @param settingsStore Store for persistent settings.
     * @param keys View on store for keys.
     * @param applicationProperties application specific properties
     * @return The new key migration.
     */
    @NotNull
    public TransactionProvider create(@NotNull final MobileKeysCallback mobileKeysCallback, @NotNull final HttpClient httpClient, @NotNull final SessionConfig sessionConfig, @NotNull final SettingsStore settingsStore, @NotNull final Queue<KeyReference> keys, @NotNull final List<? extends ApplicationProperty> applicationProperties);
}
