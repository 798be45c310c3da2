package app.secure;

import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.DeviceEligibility;
import com.assaabloy.mobilekeys.api.DeviceEligibilityException;
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper;
import com.assaabloy.mobilekeys.api.internal.statistics.ThunderhoofStatistics;

import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A simple {@link DeviceEligibility} that caches the verified device properties.
 * <p>
 * The simplest way to create an eligibility is to use {@link #createLocal} but it relies on generic
 * properties: {@link BleSupportHelper#supportsBle(android.content.Context)} and
 * {@link NfcSupportHelper#supportsNfc(android.content.Context)}.
 * </p>
 * <p>
 * The {@link #create} and {@link #createFromServer} methods instead connect to the server to find more device specific
 * information based on the {@link Build#MANUFACTURER},  {@link Build#MODEL} and {@link Build.VERSION#RELEASE}.
 * </p>
 *
 */
public final class CachedDeviceEligibility implements DeviceEligibility {

    private static final String DECODED_TEXT;

    private static final int DEFAULT_RETRY_COUNT = 1000;

    /** Statistics to use when we don't use the server. */
    private static final ThunderhoofStatistics DEFAULT_STATISTICS;

    /** The statistics to use. */
    private final ThunderhoofStatistics statistics;

    /** The local BLE scanning and advertising feature support. */
    private final boolean bleSupported;

    /** The local NFC feature support. */
    private final boolean nfcSupported;

    static {
        DECODED_TEXT = StringDecoder.decodeKeyed("", 'e', '\u0002');
        DEFAULT_STATISTICS = new ThunderhoofStatistics(Collections.emptyMap(),
                RssiSensitivity.NORMAL.name());
    }

    /** Creates a new eligibility. */
    private CachedDeviceEligibility(final ThunderhoofStatistics statistics,
                                    final boolean bleSupported, final boolean nfcSupported) {
        this.statistics = statistics;
        this.bleSupported = bleSupported;
        this.nfcSupported = nfcSupported;
    }

    /**
     * Creates an eligibility based on the default properties on this device.
     *
     * @param context the context.
     * @return the eligibility.
     */
    public static DeviceEligibility create(final Context context) throws DeviceEligibilityException {
        return createFromServer(context,
                new EnvironmentProfile(
                        DEFAULT_RETRY_COUNT,
                        DEFAULT_RETRY_COUNT,
                        DEFAULT_RETRY_COUNT),
                AppIdentifier.getIdentifier(context));
    }

    /**
     * Creates an eligibility based on the local feature support. This is less capable than {@link #create} and
     * {@link #createFromServer}.
     *
     * @param context the context.
     * @return the eligibility.
     */
    public static DeviceEligibility createLocal(final Context context) {
        final boolean bleSupported = BleSupportHelper.supportsBle(context);
        final boolean nfcSupported = NfcSupportHelper.supportsNfc(context);
        return new CachedDeviceEligibility(DEFAULT_STATISTICS, bleSupported, nfcSupported);
    }

    /**
     * Creates a new eligibility.
     *
     * @param context the context.
     * @param httpClient the client used to fetch the statistics.
     * @param statisticsBaseUrl the base url to fetch statistics from.
     * @return the new eligibility
     * @throws DeviceEligibilityException
     *             if it could not be created.
     */
    public static DeviceEligibility createFromServer(final Context context,
                                                     final HttpClient httpClient,
                                                     final String statisticsBaseUrl)
            throws DeviceEligibilityException {
        final boolean bleSupported = BleSupportHelper.supportsBle(context);
        final boolean nfcSupported = NfcSupportHelper.supportsNfc(context);

        final HttpResult httpResult;

        try {
            // The device properties are appended to the path of the base url.
            final URL url = new URL(statisticsBaseUrl);
            final URL uri = new URI(url.getProtocol(), null, url.getHost(),
                    url.getPort(), url.getPath() + deviceFingerprint(), null, null).toURL();

            httpResult = httpClient.request(uri.toExternalForm(), StringDecoder.decodeKeyed("",'K','\u0005'),
                    null, HttpClient.RequestType.STATISTICS);
        } catch (final Exception e) {
            throw new DeviceEligibilityException(StringDecoder.decodeKeyed("",'\u00ba','\0'), e);
        }

        if (httpResult.isSuccess()) {
            final ThunderhoofStatistics statistics;
            statistics = ThunderhoofStatistics.fromJson(httpResult.getBody());
            return new CachedDeviceEligibility(statistics, bleSupported, nfcSupported);
        } else {
            throw new DeviceEligibilityException(
                    new StringBuilder(StringDecoder.decodeKeyed("",'\u0086','\0'))
                    .append(httpResult.getStatusCode()).append(StringDecoder.decodeKeyed("",'\u00e2','\u0002'))
                            .append(httpResult.getBody()).toString());
        }
    }

    /** {@inheritDoc} */
    @Override
    public final RssiSensitivity recommendedRssiSensitivity() {
        return statistics.rssiCompensation();
    }

    /** {@inheritDoc} */
    @Override
    public final Set<OpeningType> verifiedBleOpeningTypes() {
        if (!bleSupported) {
            return Collections.emptySet();
        }
        final Set<OpeningType> supported = new HashSet<OpeningType>();
        for (final OpeningType type : OpeningType.values()) {
            if (statistics.supportsOpeningType(type)) {
                supported.add(type);
            }
        }
        return supported;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean nfcVerified() {
        return nfcSupported && statistics.supportsNfc();
    }

    /** {@inheritDoc} */
    @Override
    public final boolean bleVerified() {
        return verifiedBleOpeningTypes().size() == OpeningType.values().length;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean supportsTap() {
        return nfcVerified() || verifiedBleOpeningTypes().contains(OpeningType.PROXIMITY);
    }

    /** {@inheritDoc} */
    @Override
    public final boolean supportsTwistAndGo() {
        return verifiedBleOpeningTypes().contains(OpeningType.MOTION);
    }

    @Override
    public final boolean supportsSeamless() {
        return verifiedBleOpeningTypes().contains(OpeningType.SEAMLESS);
    }

    private static String deviceFingerprint() {
        return Build.MANUFACTURER + '/' + Build.MODEL + '/' + Build.VERSION.RELEASE + '/'
                + StringDecoder.decodeKeyed("",'\u0014','\u0003');
    }
}
