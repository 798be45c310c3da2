/*
 * Holds the endpoint info, settings store, API configuration and session host passed to its
 * constructor, each returned unchanged by its getter. The fields are final, so nothing can change
 * them after construction.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;

public class SessionConfig {

	private final ApiConfiguration apiConfiguration;
	private final EndpointInfo endpointInfo;
	private final SeosSessionHost endpointSettings;
	private final SettingsStore connectionFactory;

	public SessionConfig(EndpointInfo endpointInfo, SettingsStore connectionFactory, ApiConfiguration apiConfiguration,
			SeosSessionHost endpointSettings) {
		this.endpointInfo = endpointInfo;
		this.connectionFactory = connectionFactory;
		this.apiConfiguration = apiConfiguration;
		this.endpointSettings = endpointSettings;
	}

	public EndpointInfo getEndpointInfo() {
		return this.endpointInfo;
	}

	public SettingsStore getConnectionFactory() {
		return this.connectionFactory;
	}

	public ApiConfiguration getApiConfiguration() {
		return this.apiConfiguration;
	}

	public SeosSessionHost getEndpointSettings() {
		return this.endpointSettings;
	}
}
