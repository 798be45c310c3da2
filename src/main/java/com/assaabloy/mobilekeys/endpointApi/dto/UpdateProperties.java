package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.Map;

/** The body of a property update: the endpoint's properties by name. */
public class UpdateProperties {

    private Map<EndpointApiProperty, String> properties;

    public Map<EndpointApiProperty, String> getProperties() {
        return properties;
    }

    public UpdateProperties withProperties(Map<EndpointApiProperty, String> properties) {
        this.properties = properties;
        return this;
    }
}
