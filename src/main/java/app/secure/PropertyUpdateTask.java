package app.secure;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.UpdateProperties;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.Adler32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyUpdateTask implements TransactionProvider {

	private static final Logger LOG = LoggerFactory.getLogger(PropertyUpdateTask.class);

	private final MobileKeysCallback callback;
	private final HttpClient transport;
	private final SessionConfig session;
	private final ApplicationProperty[] extraProperties;

	public PropertyUpdateTask(HttpClient transport, MobileKeysCallback callback, SessionConfig session, ApplicationProperty... extraProperties) {
		this.transport = transport;
		this.callback = callback;
		this.session = session;
		this.extraProperties = extraProperties;
	}

	@Override public Switchable fetchTransaction() {

		Map<EndpointApiProperty, String> map = EndpointProperties.buildAllProperties(session.getEndpointInfo(), session.getConnectionFactory(), session.getApiConfiguration(), extraProperties);
		long checksum = computeChecksum(map);

		if (session.getConnectionFactory().getLastSyncTime() != checksum) {
			try {

				String payload = new Gson().toJson(new UpdateProperties().withProperties(map));
				HttpResult result = transport.send(buildUpdateUrl(), payload, HttpClient.HttpMethod.PUT);

				if (!result.isSuccess())
					return new CallbackOutcome(callback, new ApiException(InternalErrorCode.INTERNAL_ERROR,
						new StringBuilder()
							.append(EncodedStrings.decodeKeyed("", '_', '\u0003'))
							.append(result.getStatusCode())
							.append(EncodedStrings.decodeKeyed("", 'x', '\u0005'))
							.append(result.getBody())
							.toString()));
				session.getConnectionFactory().setLastSyncTime(checksum);
				if (session.getEndpointInfo().isPersonalized()) {
					session.getConnectionFactory().putLongSetting(session.getEndpointInfo().getSeosId(), System.currentTimeMillis());
				}

			} catch (RequestFailedException error) {
				error.getMessage();
				return new CallbackOutcome(callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, error));
			}
		}

		return new CallbackOutcome(callback);
	}

	private String buildUpdateUrl() {
		String baseUrl = session.getEndpointInfo().getDirectDownloadURL();
		String endpointFragment = session.getEndpointInfo().getSeosId();
		String accessToken = session.getConnectionFactory().getAccessToken();

		return EndpointUrls.buildPropertiesUrl(baseUrl, endpointFragment, accessToken);
	}

	/** Adler-32 checksum over all non-empty property values. */
	private long computeChecksum(Map<EndpointApiProperty, String> properties) {
		Adler32 adler32 = new Adler32();
		for (String value : properties.values()) {
			if (value == null || value.isEmpty())
				continue;
			byte[] bytes = value.getBytes(Charset.forName(EncodedStrings.decodeTableKeyed("", '\u00c7', '\u00d8', '\u0001')));
			adler32.update(bytes);
		}
		return adler32.getValue();
	}

}
