// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (Firebase Remote
// Config), written for this project: holds the minimum fetch interval.
package com.google.firebase.remoteconfig;

/**
 * Settings handed to FirebaseRemoteConfig.setConfigSettingsAsync. Nothing reads them, since there is no server to
 * fetch from.
 */
public class FirebaseRemoteConfigSettings {
    private final long minimumFetchIntervalSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchIntervalSeconds = builder.minimumFetchIntervalSeconds;
    }

    public static class Builder {
        /**
         * This defaults to 0 in this stub, while the real builder defaults to twelve hours.
         */
        private long minimumFetchIntervalSeconds;

        /**
         * Sets the minimum fetch interval in seconds.
         */
        public Builder setMinimumFetchIntervalInSeconds(long minimumFetchIntervalSeconds) {
            this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
