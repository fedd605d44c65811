// Stand-in for com.yayandroid.locationmanager's LocationConfiguration, which no registry serves:
// only the builder calls this app makes. The configuration is built and kept; nothing reads it.
package com.yayandroid.locationmanager.configuration;

public class LocationConfiguration {

    private final boolean keepTracking;
    private final DefaultProviderConfiguration defaultProviderConfiguration;

    private LocationConfiguration(Builder builder) {
        this.keepTracking = builder.keepTracking;
        this.defaultProviderConfiguration = builder.defaultProviderConfiguration;
    }

    public static class Builder {
        private boolean keepTracking;
        private DefaultProviderConfiguration defaultProviderConfiguration;

        public Builder keepTracking(boolean keepTracking) {
            this.keepTracking = keepTracking;
            return this;
        }

        public Builder useDefaultProviders(DefaultProviderConfiguration configuration) {
            this.defaultProviderConfiguration = configuration;
            return this;
        }

        /**
         * This builds even when no provider configuration was set; the library's build() throws
         * IllegalStateException in that case.
         */
        public LocationConfiguration build() {
            return new LocationConfiguration(this);
        }
    }
}
