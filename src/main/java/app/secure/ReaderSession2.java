package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

public class ReaderSession2 extends SeosCommandTransaction {

	public ReaderSession2(String applicationId, String deviceId, SettingsStore connFac, HttpClient httpClient,
			SeosSessionHost endpoint, MobileKeysCallback callback, ChannelListener channelListener) {
		super(applicationId, deviceId, connFac, httpClient, endpoint, callback, channelListener);
	}

	@Override
	public HttpResult sendRequest(HttpClient httpClient) throws RequestFailedException {
		return httpClient.execute(EndpointUrls.buildCommandsUrl(getApplicationId(), getDeviceId(), getSessionId()),
				null, HttpClient.HttpMethod.GET);
	}
}
