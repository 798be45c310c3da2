/*
 * Issues a POST to the sessions URL, built from the base URL, device id and session id, with null
 * as the second argument to execute. All constructor arguments pass unchanged to
 * SeosCommandTransaction.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

public class SessionRequest extends SeosCommandTransaction {

    public SessionRequest(String endpoint, String key, SettingsStore store, HttpClient httpClient, SeosSessionHost requestBuilder, MobileKeysCallback callback, ChannelListener eventCallback) {
        super(endpoint, key, store, httpClient, requestBuilder, callback, eventCallback);
    }

    @Override
    public HttpResult sendRequest(HttpClient httpClient) throws RequestFailedException {
        return httpClient.execute(EndpointUrls.buildSessionsUrl(getBaseUrl(), getDeviceId(), getSessionId()), null, HttpClient.HttpMethod.POST);
    }
}
