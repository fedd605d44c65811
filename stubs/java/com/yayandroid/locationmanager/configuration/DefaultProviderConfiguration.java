// Stand-in for com.yayandroid.locationmanager's DefaultProviderConfiguration, which no registry
// serves: only the builder calls this app makes. The values are built and kept; nothing reads them.
package com.yayandroid.locationmanager.configuration;

import java.util.HashMap;
import java.util.Map;

public class DefaultProviderConfiguration {

    private final long requiredTimeInterval;
    private final long requiredDistanceInterval;
    private final float acceptableAccuracy;
    private final long acceptableTimePeriod;
    /** Wait period in milliseconds by provider type (the app passes 2 for GPS, 3 for network). */
    private final Map<Integer, Long> waitPeriods;

    private DefaultProviderConfiguration(Builder builder) {
        this.requiredTimeInterval = builder.requiredTimeInterval;
        this.requiredDistanceInterval = builder.requiredDistanceInterval;
        this.acceptableAccuracy = builder.acceptableAccuracy;
        this.acceptableTimePeriod = builder.acceptableTimePeriod;
        this.waitPeriods = new HashMap<>(builder.waitPeriods);
    }

    public static class Builder {
        private long requiredTimeInterval;
        private long requiredDistanceInterval;
        private float acceptableAccuracy;
        private long acceptableTimePeriod;
        private final Map<Integer, Long> waitPeriods = new HashMap<>();

        /**
         * Negative values are stored as given, whereas the library's builder throws
         * IllegalArgumentException for them.
         */
        public Builder requiredTimeInterval(long milliseconds) {
            this.requiredTimeInterval = milliseconds;
            return this;
        }

        public Builder requiredDistanceInterval(long meters) {
            this.requiredDistanceInterval = meters;
            return this;
        }

        public Builder acceptableAccuracy(float meters) {
            this.acceptableAccuracy = meters;
            return this;
        }

        public Builder acceptableTimePeriod(long milliseconds) {
            this.acceptableTimePeriod = milliseconds;
            return this;
        }

        public Builder setWaitPeriod(int providerType, long milliseconds) {
            waitPeriods.put(providerType, milliseconds);
            return this;
        }

        public DefaultProviderConfiguration build() {
            return new DefaultProviderConfiguration(this);
        }
    }
}
