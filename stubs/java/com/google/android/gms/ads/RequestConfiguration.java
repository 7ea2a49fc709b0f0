// Stand-in for com.google.android.gms.ads.RequestConfiguration (Google Mobile Ads), written for
// this project.
package com.google.android.gms.ads;

import java.util.List;

/**
 * Global request settings: the test device ids.
 */
public class RequestConfiguration {
    /**
     * Held but never read here; in the SDK these devices get test ads.
     */
    private final List<String> testDeviceIds;

    private RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static class Builder {
        private List<String> testDeviceIds;

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
