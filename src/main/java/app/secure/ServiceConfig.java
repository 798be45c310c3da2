/*
 * Read-only settings for the advertising and service side, extending PeripheralSettings with state
 * flags, names and UUID prefixes, retry and timeout limits, protocol and manufacturer identifiers,
 * and radio values such as transmit power and advertise mode.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

import java.util.Set;

public interface ServiceConfig extends PeripheralSettings {
    boolean isBeaconEnabled();
    
    boolean isPaired();

    boolean isConnected();

    boolean isOpen();

    boolean isSecure();
    
	long getTimestamp();

    String getDeviceName();

    String getServiceUuidPrefix();

    Set<OpeningType> getOpeningTypes();
  
    int getVersion();

    String getLabel();

    String getBeaconUuidPrefix();

    String getCharacteristicUuidPrefix();

    int getMaxRetries();

    int getProtocolId();

    int getFlags();

    int getTimeoutMs();

    int getPriority();

    int getTxPower();

    int getRetryCount();

    int getManufacturerId();

    int getAdvertiseMode();

    String getClientConfigDescriptorUuid();
}
