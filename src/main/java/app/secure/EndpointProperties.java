package app.secure;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

import java.util.Map;
import java.util.TreeMap;

public final class EndpointProperties {
    private static String SECURE_ELEMENT_TYPE_NAME = "";
    private static final String SSD_DIVERSIFICATION_VALUE;
    private static String ISSUER_PLACEHOLDER = "";

    static {
        SECURE_ELEMENT_TYPE_NAME = StringDecoder.decodeTableKeyed(SECURE_ELEMENT_TYPE_NAME, 'h', '\u00f6', '\u0003');
        ISSUER_PLACEHOLDER = StringDecoder.decodeKeyed(ISSUER_PLACEHOLDER, 'K', '\u0003');
        SSD_DIVERSIFICATION_VALUE = null;
    }

    private EndpointProperties() {
    }


    public static Map<EndpointApiProperty, String> buildProperties(SessionConfig sessionConfig, ApplicationProperty... applicationProperties) {
        return buildAllProperties(
                sessionConfig.getEndpointInfo(),
                sessionConfig.getConnectionFactory(),
                sessionConfig.getApiConfiguration(),
                applicationProperties);
    }

    public static Map<EndpointApiProperty, String> buildAllProperties(EndpointInfo eInfo, SettingsStore store,
                                                                      ApiConfiguration configuration,
                                                                      ApplicationProperty[] applicationProperties) {
        Map<EndpointApiProperty, String> result = new TreeMap<EndpointApiProperty, String>();

        putApplicationFields(configuration, result);
        putPushId(applicationProperties, result);
        putDeviceFields(store, result);
        putEndpointFields(eInfo, result);
        putSecureElementFields(result);

        return result;
    }

    private static void putSecureElementFields(Map<EndpointApiProperty, String> result) {
        result.put(EndpointApiProperty.SECURE_ELEMENT_TYPE, StringDecoder.decodeTableKeyed("", '\u00cd', 'y', '\0'));
        result.put(EndpointApiProperty.SSD_DIVERSIFICATION_DATA, SSD_DIVERSIFICATION_VALUE);
        result.put(EndpointApiProperty.SECURE_ELEMENT_ISSUER_ID, StringDecoder.decodeTableKeyed("", '\u00ce', '7', '\u0002'));
    }

    private static void putApplicationFields(ApiConfiguration configuration, Map<EndpointApiProperty, String> result) {
        result.put(EndpointApiProperty.APPLICATION_VERSION, configuration.applicationDescription());
        result.put(EndpointApiProperty.APPLICATION_ID, configuration.applicationId());
    }

    private static void putPushId(ApplicationProperty[] applicationProperties, Map<EndpointApiProperty, String> result) {
        if (applicationProperties != null) {
            for (ApplicationProperty property : applicationProperties) {
                if (property.key() == ApplicationProperty.Key.PUSH_ID) {
                    result.put(EndpointApiProperty.PUSH_ID, property.value());
                }
            }
        }
    }

    private static void putDeviceFields(SettingsStore store, Map<EndpointApiProperty, String> result) {
        result.put(EndpointApiProperty.OS_VERSION, store.getOsVersion());
        result.put(EndpointApiProperty.PUSH_PROVIDER, store.getPushProvider());
        result.put(EndpointApiProperty.BLE_CAPABILITY, Boolean.toString(store.supportsBle()));
        result.put(EndpointApiProperty.HCE_CAPABILITY, Boolean.toString(store.supportsHce()));
        result.put(EndpointApiProperty.NFC_CAPABILITY, Boolean.toString(false));
        result.put(EndpointApiProperty.OPEN_MOBILE_API, store.getOpenMobileApiVersion());
        result.put(EndpointApiProperty.DEVICE_MANUFACTURER, store.getManufacturer());
        result.put(EndpointApiProperty.DEVICE_MODEL, store.getModel());
        result.put(EndpointApiProperty.SIM_OPERATOR, store.getSimOperator());
        result.put(EndpointApiProperty.ROOT_DETECTED, Boolean.toString(store.isRootDetected()));
        result.put(EndpointApiProperty.MOBILE_SDK_VERSION, store.getSdkVersion());
        result.put(EndpointApiProperty.ACCESS_TOKEN, store.getAccessToken());
    }

    private static void putEndpointFields(EndpointInfo eInfo, Map<EndpointApiProperty, String> result) {
        if (eInfo != null) {
            result.put(EndpointApiProperty.HASH_ALG, String.valueOf(eInfo.getHashAlgorithm().algorithmId()));
            result.put(EndpointApiProperty.ENC_ALG, String.valueOf(eInfo.getEncryptionAlgorithm().algorithmId()));
            result.put(EndpointApiProperty.FILE_SYSTEM_SIZE, eInfo.getAllocatedFileSystemSize());
            result.put(EndpointApiProperty.SEOS_VERSION, eInfo.getEndpointAppVersion());
            result.put(EndpointApiProperty.TOOLS_VERSION, eInfo.getToolsVersion());
            result.put(EndpointApiProperty.FILE_SYSTEM_VERSION, eInfo.getFileSystemVersion());
            if (!eInfo.isPersonalized()) {
                result.put(EndpointApiProperty.SNMP_USERNAME, eInfo.getUsername());
            }
            if (eInfo.getSeosId() != null && !eInfo.getSeosId().equals(StringDecoder.decodeKeyed("", '(', '\0'))) {
                result.put(EndpointApiProperty.ENDPOINT_ID, eInfo.getSeosId());
            }
        }
    }
}
