/*
 * Fetches the commands the endpoint server holds for this device and hands them to the inherited
 * Seos command handling.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

/** Asks the endpoint server for the commands waiting for this endpoint, and runs them. */
public class PendingCommandsRequest extends SeosCommandTransaction {

	public PendingCommandsRequest(String baseUrl, String deviceId, SettingsStore store, HttpClient httpClient,
			SeosSessionHost sessionHost, MobileKeysCallback callback, ChannelListener channelListener) {
		super(baseUrl, deviceId, store, httpClient, sessionHost, callback, channelListener);
	}

	@Override
	public HttpResult sendRequest(HttpClient httpClient) throws RequestFailedException {
		// A GET with no body, to a URL built from the base URL, the device id and the session id
		// of this transaction.
		return httpClient.execute(EndpointUrls.buildCommandsUrl(getBaseUrl(), getDeviceId(), getSessionId()),
				null, HttpClient.HttpMethod.GET);
	}
}
