/*
 * Immutable holder pairing a service UUID, a profile name and an optional TX power with a
 * CommunicationProfile. The version, RSSI configuration and key data getters read from the profile
 * on each call, so a null profile makes them throw NullPointerException.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.RssiConfiguration;
import com.assaabloy.mobilekeys.api.ble.profile.CommunicationProfileVersion;

import java.util.UUID;

public class ProfileConfig {
    private final UUID serviceUuid;
    private final CommunicationProfile profile;
    private final String profileName;
    /**
     * Boxed, so it may be null when no TX power level is set.
     */
    private final Integer txPowerLevel;

    public ProfileConfig(UUID serviceUuid, CommunicationProfile profile, String profileName, Integer txPowerLevel) {
        this.serviceUuid = serviceUuid;
        this.profile = profile;
        this.profileName = profileName;
        this.txPowerLevel = txPowerLevel;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public CommunicationProfile getProfile() {
        return profile;
    }

    public CommunicationProfileVersion getCommunicationVersion() {
        return profile.getProfileVersion();
    }

    public RssiConfiguration getRssiConfiguration() {
        return profile.getRssiConfiguration();
    }

    public String getProfileName() {
        return profileName;
    }

    public byte[] getKeyData() {
        return profile.getPayload();
    }

    public Integer getTxPowerLevel() {
        return txPowerLevel;
    }
}
