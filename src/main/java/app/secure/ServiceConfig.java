package app.secure;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

import java.util.Set;

public interface ServiceConfig extends PeripheralSettings {
    boolean isReaderEnabled();
    
    boolean isPaired();

    boolean isConnected();

    boolean isOpen();

    boolean isSecure();
    
	long getTimestamp();

    String getKeyId();

    String getSerialNumber();

    Set<OpeningType> getOpeningTypes();
  
    int getVersion();

    String getLabel();

    String getDescription();

    String getUrl();

    int getMaxRetries();

    int getLength();

    int getFlags();

    int getTimeoutMs();

    int getPriority();

    int getTxPower();

    int getRetryCount();

    int getMtu();

    int getSleepMs();

    String getToken();
}
