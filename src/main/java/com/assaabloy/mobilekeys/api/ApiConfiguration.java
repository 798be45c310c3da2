/*
 * Built only through its Builder, whose setters return the builder for chaining; build copies the
 * builder's current values into final fields, so later setter calls on that builder do not change
 * a configuration already built.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.tsm.Environment;

/** What the app tells the library about itself, and the server environment (with its URL) to talk to. */
public final class ApiConfiguration {

    private final String applicationId;
    private final String applicationDescription;
    private final Environment environment;

    private ApiConfiguration(Builder builder) {
        this.applicationId = builder.applicationId;
        this.applicationDescription = builder.applicationDescription;
        this.environment = builder.environment;
    }

    public String applicationId() {
        return applicationId;
    }

    public String applicationDescription() {
        return applicationDescription;
    }

    public Environment environment() {
        return environment;
    }

    public static final class Builder {
        private String applicationId;
        private String applicationDescription;
        /**
         * The environment is NONE unless setEnvironment is called, while the id and description
         * stay null unless set.
         */
        private Environment environment = Environment.NONE;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApplicationDescription(String applicationDescription) {
            this.applicationDescription = applicationDescription;
            return this;
        }

        public Builder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        /**
         * No field is checked here, so a builder on which nothing was set still builds.
         */
        public ApiConfiguration build() {
            return new ApiConfiguration(this);
        }
    }
}
