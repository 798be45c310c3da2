/*
 * Holds an immutable set of retry settings: maximum attempts, a timeout, a retry limit and the
 * timeout's unit. The nested Builder starts from defaults, lets callers override any field through
 * chained setters, and build copies the current values into a new RetryPolicy. defaults() is
 * shorthand for a Builder with nothing overridden.
 */
package app.secure;

import java.util.concurrent.TimeUnit;

public final class RetryPolicy {

    public static RetryPolicy defaults() {
        return new Builder().build();
    }

    private final int maxAttempts;
    private final int timeout;
    private final int retryLimit;
    private final TimeUnit timeUnit;

    /**
     * Setters store values as given, with no range or null checks. build can be called repeatedly,
     * and each call yields a separate policy with the current values.
     */
    public static final class Builder {
        private static final int DEFAULT_MAX_ATTEMPTS = 2;
        /**
         * This default is read with DEFAULT_TIME_UNIT, so the default timeout is 3000
         * milliseconds, or 3 seconds.
         */
        private static final int DEFAULT_TIMEOUT = 3000;
        private static final int DEFAULT_RETRY_LIMIT = 3;
        private static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.MILLISECONDS;

        private int maxAttempts;
        private int timeout;
        private int retryLimit;
        private TimeUnit timeUnit;

        public Builder() {
            this.maxAttempts = DEFAULT_MAX_ATTEMPTS;
            this.timeout = DEFAULT_TIMEOUT;
            this.retryLimit = DEFAULT_RETRY_LIMIT;
            this.timeUnit = DEFAULT_TIME_UNIT;
        }

        public final Builder setMaxAttempts(int maxAttempts) {
            this.maxAttempts = maxAttempts;
            return this;
        }

        public final Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public final Builder setRetryLimit(int retryLimit) {
            this.retryLimit = retryLimit;
            return this;
        }

        public final Builder setTimeUnit(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
            return this;
        }

        public final RetryPolicy build() {
            return new RetryPolicy(maxAttempts, timeout, retryLimit, timeUnit);
        }
    }

    /**
     * The constructor is private, so instances come only from Builder.build or defaults().
     */
    private RetryPolicy(int maxAttempts, int timeout, int retryLimit, TimeUnit timeUnit) {
        this.maxAttempts = maxAttempts;
        this.timeout = timeout;
        this.retryLimit = retryLimit;
        this.timeUnit = timeUnit;
    }

    public final int getMaxAttempts() {
        return this.maxAttempts;
    }

    public final int getTimeout() {
        return this.timeout;
    }

    public final int getRetryLimit() {
        return this.retryLimit;
    }

    public final TimeUnit getTimeUnit() {
        return this.timeUnit;
    }

}
