package app.secure;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;

public class SessionConfig {

	private final ApiConfiguration apiConfiguration;
	private final EndpointInfo endpointInfo;
	private final EndpointSettings endpointSettings;
	private final ConnectionFactory connectionFactory;

	public SessionConfig(EndpointInfo endpointInfo, ConnectionFactory connectionFactory, ApiConfiguration apiConfiguration,
			EndpointSettings endpointSettings) {
		this.endpointInfo = endpointInfo;
		this.connectionFactory = connectionFactory;
		this.apiConfiguration = apiConfiguration;
		this.endpointSettings = endpointSettings;
	}

	public EndpointInfo getEndpointInfo() {
		return this.endpointInfo;
	}

	public ConnectionFactory getConnectionFactory() {
		return this.connectionFactory;
	}

	public ApiConfiguration getApiConfiguration() {
		return this.apiConfiguration;
	}

	public EndpointSettings getEndpointSettings() {
		return this.endpointSettings;
	}
}
